/*
 * Shows a list of FriendInfo search results, one row per entry, each with a head image, the
 * nickname and a second line from getEshortname. Callers fill the adapter through clearData and
 * addData. getView reuses row views through a Hodler kept in the view's tag, so child views are
 * looked up only when a row is first inflated.
 */
package com.telvanex.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends android.widget.BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Hodler hodler;
    /**
     * Rows come from this list in order, and getItem and getView index it by position.
     */
    private List<FriendInfo> friendInfos = new ArrayList<>();

    public SearchAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Neither clearData nor addData calls notifyDataSetChanged, so the caller must do that for the
     * list to redraw. Calling clearData and then addData replaces the results, while addData alone
     * appends to them.
     */
    public void clearData() {
        friendInfos.clear();
    }
    public void addData(List<FriendInfo> friendInfos) {
        this.friendInfos.addAll(friendInfos);
    }

    @Override
    public int getCount() {
        return friendInfos == null ? 0 : friendInfos.size();
    }

    @Override
    public FriendInfo getItem(int position) {
        return friendInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no recycled row to reuse, so a new one is inflated and
        // its child views are cached in a Hodler stored as the tag. Otherwise the cached Hodler is
        // read back from the tag.
        if(convertView == null) {
            hodler = new Hodler();
            convertView = inflater.inflate(R.layout.layout_org_search_list_item, null);
            hodler.divider = convertView.findViewById(R.id.divider);
            hodler.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            hodler.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            hodler.txtSignature = (TextView) convertView.findViewById(R.id.txtSignature);
            convertView.setTag(hodler);
        } else {
            hodler = (Hodler) convertView.getTag();
        }
        // Only the first row hides its divider, so no line appears above the top result. The else
        // branch is needed because a recycled view may come from row 0.
        if(position == 0) {
            hodler.divider.setVisibility(View.GONE);
        } else {
            hodler.divider.setVisibility(View.VISIBLE);
        }
        FriendInfo friendInfo  = getItem(position);
        UILHelper.displayStaffImage(friendInfo.getLoginAccount(), hodler.imgHead, R.drawable.default_person_head, true);
        // Concatenating with an empty string turns the getter's value into text even when that
        // value is null.
        hodler.txtUserName.setText(""+friendInfo.getNickName());
        hodler.txtSignature.setText("" + friendInfo.getEshortname());
        return convertView;
    }

    class Hodler {
        View divider;
        ImageView imgHead;
        TextView txtUserName, txtSignature;

    }
}
