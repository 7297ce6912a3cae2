/*
 * Keeps an ordered list of selected AtSearchFragment.AtMember entries and shows each one in a
 * RecyclerView as a 40dp ATImageView with the member's nickname and staff photo. Callers change
 * the list through changeCheck, add or remove, and must notify the adapter themselves, because
 * none of these methods do. All item views share the single listener from setOnClickListener, and
 * each view carries its member as a tag so the listener can tell which avatar was tapped. The
 * listener must be set before view holders are created, because ViewHolder reads it only in its
 * constructor.
 */
package com.telvanex.main.adapter.sns;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.telvanex.main.R;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.fragment.sns.AtSearchFragment;
import com.telvanex.main.widget.ATImageView;

import java.util.ArrayList;
import java.util.List;

public class AtCheckedAdapter extends RecyclerView.Adapter<AtCheckedAdapter.ViewHolder> {

    private Context mContext;

    private List<AtSearchFragment.AtMember> mData;
    private View.OnClickListener onClickListener;

    public AtCheckedAdapter(Context context) {
        mContext = context;

        mData = new ArrayList<AtSearchFragment.AtMember>();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /**
     * Toggles membership by equals: a member already present is removed, otherwise it is appended
     * at the end, so two calls with the same member restore the earlier state.
     */
    public void changeCheck(AtSearchFragment.AtMember data) {
        if (mData.contains(data)) {
            mData.remove(data);
        } else {
            mData.add(data);
        }
    }

    public void add(AtSearchFragment.AtMember atMember) {
        mData.add(atMember);
    }

    public void remove(AtSearchFragment.AtMember atMember) {
        mData.remove(atMember);
    }

    /**
     * Returns null for any position outside 0..size-1 instead of throwing; onBindViewHolder uses
     * the result directly, so it relies on RecyclerView binding only valid positions.
     */
    public AtSearchFragment.AtMember getItem(int position){
        if(position>=0&&position < getItemCount()) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each avatar is a 40dp square with a 5dp left margin, built in code rather than inflated
        // from a layout.
        int size = (int) ATImageView.getDip(mContext, 40);
        int margin = (int) ATImageView.getDip(mContext, 5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMargins(margin, 0, 0, 0);
        ATImageView imageView = new ATImageView(mContext);
        imageView.setLayoutParams(params);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AtSearchFragment.AtMember item = getItem(position);
        // The default head is set before the photo request so a recycled holder never shows the
        // previous member's photo while the new one loads.
        holder.imageView.setImageResource(R.drawable.default_person_head);
        holder.imageView.setText(item.getNickName());
        // The tag lets the shared click listener recover the AtMember from the clicked view.
        holder.imageView.setTag(item);
        UILHelper.displayStaffImage(item.getBareId(), holder.imageView, 0, true);
    }


    public class ViewHolder extends RecyclerView.ViewHolder{
        ATImageView imageView;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ATImageView) itemView;
            imageView.setOnClickListener(onClickListener);
        }
    }

}
