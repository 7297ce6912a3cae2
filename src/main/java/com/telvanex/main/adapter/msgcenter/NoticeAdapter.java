/*
 * Displays notice messages as list rows. Callers fill a CopyOnWriteArrayList through add, addAll
 * and clear. getView binds each message's sender, formatted date, body and source caption into a
 * recycled row whose child views are cached in a ViewHolder tag. None of the mutators notify the
 * list, so callers must refresh it themselves after changing the data.
 */
package com.telvanex.main.adapter.msgcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.widget.UCollapsibleTextView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NoticeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Copy-on-write list: each add copies the backing array, so reads from getView see a
     * consistent snapshot even if another thread adds at the same time.
     */
    private List<BusinessMessage> mBusinessMessages = new CopyOnWriteArrayList<BusinessMessage>();
    /**
     * Resolved once from resources in the constructor and shown in place of the caption when the
     * caption equals either of two fixed strings.
     */
    private final String mOrgCircleName;

    public NoticeAdapter(Context context) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mOrgCircleName = context.getResources().getString(R.string.txt_name_org_circle);
    }

    public void add(BusinessMessage bm) {
        mBusinessMessages.add(bm);
    }

    public void add(int location, BusinessMessage bm) {
        mBusinessMessages.add(location, bm);
    }

    public void addAll(List<BusinessMessage> businessMessages) {
        mBusinessMessages.addAll(businessMessages);
    }

    public void clear() {
        mBusinessMessages.clear();
    }

    @Override
    public int getCount() {
        return mBusinessMessages.size();
    }

    @Override
    public BusinessMessage getItem(int position) {
        return mBusinessMessages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change after an insert at an index or a clear.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        BusinessMessage bm = getItem(position);
        // Inflates the row and looks up its four child views only once; later calls reuse the
        // holder kept in the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_notice_list_item, null);
            viewHolder.txtStaffName = (TextView) convertView.findViewById(R.id.txtStaffName);
            viewHolder.txtPostDate = (TextView) convertView.findViewById(R.id.txtPostDate);
            viewHolder.txtContent = (UCollapsibleTextView) convertView.findViewById(R.id.txtContent);
            viewHolder.txtFrom = (TextView) convertView.findViewById(R.id.txtFrom);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Broadcast messages show a fixed manager label instead of the sender name; getType must
        // not be null, since equals is called on it.
        if (bm.getType().equals("broadcast")) {
            viewHolder.txtStaffName.setText(WeApp.get().getString(R.string.txt_manager));
        } else {
            viewHolder.txtStaffName.setText(bm.getSendername());
        }

        viewHolder.txtPostDate.setText(SnsUtil.formatDate(bm.getMsgDate()));
        viewHolder.txtContent.setText(bm.getBody());

        String strFrom = bm.getCaption();
        // Putting the constant first means a null caption does not throw; it falls through and is
        // set as is.
        if ("全体公告".equals(strFrom) || "全体通知".equals(strFrom)) {
            viewHolder.txtFrom.setText(mOrgCircleName);
        } else {
            viewHolder.txtFrom.setText(strFrom);
        }

        return convertView;
    }

    /**
     * Child views of one row, stored as the row's tag so findViewById runs only when the row is
     * inflated.
     */
    private static class ViewHolder {
        TextView txtStaffName;
        TextView txtPostDate;
        UCollapsibleTextView txtContent;
        TextView txtFrom;
    }
}
