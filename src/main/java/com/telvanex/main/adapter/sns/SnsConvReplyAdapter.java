/*
 * Shows a list of Reply items, each row with the replier's head image, a name line, a formatted
 * date, the content, attachments, an origin text and a button. The list is either passed in by the
 * caller or created empty. Mutating methods lock on the list object, while getCount, getItem and
 * getView read it without the lock. addNewReplys puts fresh replies ahead of the existing ones and
 * limits how many old ones are kept. Each row's button carries its Reply as a tag and shares the
 * listener from setOnClickListener, so set the listener before rows are drawn.
 */
package com.telvanex.main.adapter.sns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.sns.Reply;
import com.telvanex.main.model.sns.Staff;
import com.telvanex.main.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SnsConvReplyAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    private List<Reply> replys;
    private View.OnClickListener onClickListener;

    public SnsConvReplyAdapter(Context context) {
        init(context);
    }

    /**
     * The caller's list is stored directly, so the add, remove and clear methods here also change
     * that list.
     */
    public SnsConvReplyAdapter(Context context, List<Reply> convs) {
        init(context, convs);
    }

    private void init(Context context) {
        init(context, new ArrayList<Reply>());
    }

    private void init(Context context, List<Reply> convs) {
        mContext = context;
        replys = convs;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addReply(Reply conv){
        synchronized (replys) {
            replys.add(conv);
        }
    }


    public void addReplys(List<Reply> convs){
        synchronized (replys) {
            replys.addAll(convs);
        }
    }

    /**
     * Snapshots the current replies, then rebuilds the list as newConvs followed by old entries
     * while the running count stays at 30 or below. For example, 25 new and 10 old keep the first
     * 5 old, giving 30. With 35 new, no old reply is kept and the list holds 35. The snapshot is
     * copied before the lock is taken.
     */
    public void addNewReplys(List<Reply> newConvs){
        List<Reply> old = new ArrayList<Reply>(replys);
        synchronized (replys) {
            replys.clear();
            replys.addAll(newConvs);
            int count = replys.size();
            for (Reply o : old) {
                count++;
                if(count >30){
                    break;
                }
                replys.add(o);
            }
        }
    }

    public Reply getReply(int positon){
        synchronized (replys) {
            return replys.get(positon);
        }
    }

    public void clear(){
        synchronized (replys) {
            replys.clear();
        }
    }
    public void removeReply(Reply conv){
        synchronized (replys) {
            replys.remove(conv);
        }
    }

    /**
     * Removes by index; the overload taking a Reply removes the first equal element instead.
     */
    public void removeReply(int position){
        synchronized (replys) {
            replys.remove(position);
        }
    }

    public void removeReplys(List<Reply> repls){
        synchronized (replys) {
            replys.removeAll(repls);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void notifyDataSetChanged() {

        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {

        super.notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return replys.size();
    }

    @Override
    public Reply getItem(int position) {
        return replys.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Reply conversation = replys.get(position);

        // The Reply must have a replier Staff, because getView reads its photo path and nickname
        // without checking.
        Staff createStaff =  conversation.getReplyStaffObj();

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_conv_reply_item, null);
            viewHolder.childStaffHead = (ImageView) convertView.findViewById(R.id.convinfo_child_staff_head);
            viewHolder.childCreateStaff = (TextView) convertView.findViewById(R.id.convinfo_child_createStaff);
            viewHolder.childPostDate = (TextView) convertView.findViewById(R.id.convinfo_child_postDate);
            viewHolder.childContent = (TextView) convertView.findViewById(R.id.convinfo_child_content);
            viewHolder.childAttach = (FlowLayout) convertView.findViewById(R.id.convinfo_child_attach);
            viewHolder.childFrom = (TextView) convertView.findViewById(R.id.convinfo_child_from);
            viewHolder.childConv = (ImageButton) convertView.findViewById(R.id.convinfo_child_conv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UILHelper.displayHeadImage(createStaff.getPhotoPathMiddle(), viewHolder.childStaffHead, 0, true);

        // Without a reply target the line is the nickname followed by a colon; with one it becomes
        // nickname, '对', target nickname, '说:', addressing that target.
        if(WeUtils.isEmptyOrNull(conversation.getReplyToNickname())){
            viewHolder.childCreateStaff.setText(createStaff.getNickName() + ":");
        } else {
            viewHolder.childCreateStaff.setText(createStaff.getNickName() + "对" + conversation.getReplyToNickname() + "说:");
        }
        viewHolder.childPostDate.setText(SnsUtil.formatDate(conversation.getReplyDate()));

        // Content and attachment rendering is handed to SnsUtil, which fills the TextView and
        // FlowLayout of this row.
        SnsUtil.setContent(viewHolder.childContent, conversation.getReplyContent(), true);
        SnsUtil.setAttach(mContext, conversation.getAttachs(), viewHolder.childAttach);

        viewHolder.childFrom.setText(conversation.getComeFrom());
        // Tag and listener are set on every bind because a recycled button may still belong to
        // another reply.
        viewHolder.childConv.setTag(conversation);
        viewHolder.childConv.setOnClickListener(onClickListener);

        return convertView;
    }


    private static class ViewHolder {
        ImageView childStaffHead;
        TextView childCreateStaff;
        TextView childPostDate;
        TextView childContent;
        FlowLayout childAttach;
        TextView childFrom;
        ImageButton childConv;
    }


}
