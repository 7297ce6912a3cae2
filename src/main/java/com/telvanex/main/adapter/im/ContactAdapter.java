/*
 * Binds a caller-supplied list of WeContact objects to list rows. Each row is one inflated
 * contact-item layout, reused through a view holder kept in the row's tag. Each row shows the name
 * from getChName, an optional signature and a head image loaded from the contact's bare address.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.model.WeContact;
import com.telvanex.framework.widget.roundedimageview.RoundedImageView;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;

import java.util.List;

/**
 * 联系人列表适配器
 */
public class ContactAdapter extends BaseAdapter {

    /**
     * This is the list passed to the constructor, stored as-is rather than copied, so the caller's
     * later edits are what getCount and getItem see.
     */
    private List<WeContact> mData;
    private Context mContext;
    private LayoutInflater mInflater;
    public ContactAdapter(Context context, List<WeContact> list) {
        this.mData = list;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public WeContact getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an item's id changes whenever items before it are added
        // or removed.
        return position;
    }

    @Override
    public synchronized void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WeContact c = getItem(position);
        if (c != null) {
            ChildViewHolder holder = null;
            // A null convertView means there is no row to recycle: inflate the layout and cache
            // its child views in a holder on the tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.layout_im_index_contact_item, null);
                holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
                holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                holder.txtSignature = (TextView) convertView.findViewById(R.id.txtSignature);
                holder.indexTxt = (TextView) convertView.findViewById(R.id.indexTxt);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // The index header is hidden on every row of this list; rows are recycled, so each
            // visible state is set again on every bind.
            holder.indexTxt.setVisibility(View.GONE);

            holder.txtUserName.setText(c.getChName());
            // The signature view is shown only for a non-empty signature; hiding it otherwise
            // stops a recycled row from keeping another contact's text.
            if(!WeUtils.isEmptyOrNull(c.getSignature())){
                holder.txtSignature.setVisibility(View.VISIBLE);
                holder.txtSignature.setText(c.getSignature());
            }
            else {
                holder.txtSignature.setVisibility(View.GONE);
            }
            holder.imgStatus.setImageDrawable(null);

            ((RoundedImageView)holder.imgHead).setCornerRadius(8);
            // The default head is set before the image helper is called, so a recycled row does
            // not keep the previous contact's picture.
            holder.imgHead.setImageResource(R.drawable.default_person_head);

            // Only the text before the first comma of the bare address is used; for example
            // "a@x,b@x" gives "a@x", and an address with no comma passes through unchanged.
            UILHelper.displayStaffImage(c.getBareAddr().split(",")[0], holder.imgHead, 0, true);
        }
        // When the item is null, the convertView passed in is returned as given, which may be
        // null.
        return convertView;
    }

    private static class ChildViewHolder {
        ImageView imgHead;
        ImageView imgStatus;
        TextView txtUserName;
        TextView txtSignature;
        TextView indexTxt;
    }

}
