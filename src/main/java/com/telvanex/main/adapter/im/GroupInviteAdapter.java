/*
 * Lists contacts from the contacts manager, minus the signed-in user, sorted by
 * WeContact.ComparatorIndexContact, with a checkbox on each row for group invites. When a group id
 * is given, the group's members are read from the group-member table into tempData and removed
 * from the list by equality. In getView, any row whose contact is also in tempData gets its
 * expanded flag set and shows checked. Section headers come from getSectionForPosition, which maps
 * a row's first pinyin character to an index in mSections. getView compares that index with the
 * row above to decide where a header appears.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.extension.group.GroupMember;
import com.telvanex.main.R;
import com.telvanex.main.common.StringMatcher;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.data.dao.im.GroupMemberDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人列表适配器
 */
public class GroupInviteAdapter extends BaseAdapter implements SectionIndexer {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Section letters: index 0 is 'A' and index 26 is '#'. getSections, getPositionForSection and
     * getSectionForPosition all index into this string.
     */
    private static final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    private Comparator<WeContact> comparator;
    private List<WeContact> mData = new ArrayList<WeContact>();
    private String groupId;
    /**
     * Contacts built from the group's member ids; it stays null when no group id was given, and
     * getView checks for that before using it.
     */
    List<WeContact> tempData;
    public GroupInviteAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        comparator = new WeContact.ComparatorIndexContact();
        initData();
    }

    public GroupInviteAdapter(Context context, String groupId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        comparator = new WeContact.ComparatorIndexContact();
        this.groupId = groupId;
        initData();
    }

    private void initData(){
        WeContactsManager cm = WeContactsManager.getInstance(mContext);
        List<WeContact> list = cm.getAllExceptXiaoWei();
        // Sorts the list returned by the manager in place, then copies it into mData.
        Collections.sort(list, comparator);
        mData.clear();
        mData.addAll(list);
        if(!WeUtils.isEmptyOrNull(groupId)) {
            SQLiteManager manager = SQLiteManager.getInstance(mContext);
            // The DAO query rows are cast to GroupMember.Item. Both removal below and the later
            // contains check use WeContact equality against a contact built from only the member's
            // employee id.
            List<GroupMember.Item> items = (List) manager.query(GroupMemberDao.class, "group_id=?", new String[]{groupId});
            tempData = new ArrayList<>();
            for (GroupMember.Item item : items) {
                WeContact weContact = new WeContact(item.getEmployeeId());
                tempData.add(weContact);
                mData.remove(weContact);
            }
        }
        // Removes the signed-in user's own contact whether or not a group id was given.
        mData.remove(new WeContact(AppManager.getInstance(mContext).getBareAddress()));
    }

    public WeContact get(String bareId){
        // Matches by equality with a contact built from bareId and returns null when no item
        // matches.
        int index = mData.indexOf(new WeContact(bareId));
        return index >= 0 ? mData.get(index) : null;
    }

    public void addAll(List<WeContact> contacts) {
        // Swaps in the caller's list itself as the backing data. Sections and getView then work on
        // it, while tempData keeps whatever initData set.
        mData = contacts;
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        WeContact c = getItem(position);
        if (c != null) {
            ChildViewHolder holder = null;
            if (convertView == null) {
                holder = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.layout_im_group_invite_index_contact_item, null);
                holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
                holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                holder.txtSignature = (TextView) convertView.findViewById(R.id.txtSignature);
                holder.txtSub = (TextView) convertView.findViewById(R.id.txtSub);
                holder.indexTxt = (TextView) convertView.findViewById(R.id.indexTxt);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbBox);
                holder.txtUserNameT = (TextView) convertView.findViewById(R.id.txtUserNameT);
                holder.line = convertView.findViewById(R.id.line);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            // Resets the row to header hidden and divider shown, because the branches below only
            // ever turn the header on.
            holder.indexTxt.setVisibility(View.GONE);
            holder.line.setVisibility(View.VISIBLE);

            // getSectionForPosition returns 0 when no letter matches, so such rows fall under 'A'.
            // The range check guards the charAt call.
            int index = getSectionForPosition(position);
            char sec = ' ';
            if (index >= 0 && index < mSections.length()) {
                sec = mSections.charAt(index);
            }

            // A header appears on the first row and on any row whose section differs from the row
            // above. For example, rows starting B, B, C get headers on rows 0 and 2, and those
            // rows hide their divider.
            if (position == 0) {
                holder.indexTxt.setText(String.format("%s", sec));
                holder.indexTxt.setVisibility(View.VISIBLE);
                holder.line.setVisibility(View.GONE);
            } else {

                int sectionOld = getSectionForPosition(position - 1);
                if (sectionOld != index) {
                    holder.indexTxt.setText(String.format("%s", sec));
                    holder.indexTxt.setVisibility(View.VISIBLE);
                    holder.line.setVisibility(View.GONE);
                }
            }

            // With no signature, the name goes alone into txtUserNameT; with one, the name and
            // signature fill the two-line views.
            if (TextUtils.isEmpty(c.getSignature())) {
                holder.txtUserName.setVisibility(View.GONE);
                holder.txtSignature.setVisibility(View.GONE);
                holder.txtUserNameT.setVisibility(View.VISIBLE);
                holder.txtUserNameT.setText(c.getChName());
            } else {
                holder.txtUserName.setVisibility(View.VISIBLE);
                holder.txtSignature.setVisibility(View.VISIBLE);
                holder.txtUserNameT.setVisibility(View.GONE);

                holder.txtUserName.setText(c.getChName());
                holder.txtSignature.setText(c.getSignature());
            }
            // Sets the signature text again, as an empty string when WeUtils reports the signature
            // empty or null.
            holder.txtSignature.setText(WeUtils.isEmptyOrNull(c.getSignature()) ? "" : c.getSignature());
            holder.imgHead.setImageResource(R.drawable.default_person_head);
            holder.imgStatus.setImageDrawable(null);
            UILHelper.displayStaffImage(c.getBareAddr(), holder.imgHead, 0, true);
            // The expanded flag is set on the contact object itself and is not cleared here, so
            // that contact stays checked on later binds.
            if(tempData != null && tempData.contains(c)) {
                c.setExpanded(true);
            }
            // The checkbox mirrors the contact's expanded flag, so selection state lives on the
            // WeContact, not on the row view.
            holder.checkBox.setChecked(c.isExpanded());
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        // Builds one single-letter string per character of mSections, 27 in all, in the same order
        // as the section indices.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * Walks from the requested section down to 0 and returns the first row whose pinyin initial
     * matches that section's letter. Section 0 is matched against the digits 0 to 9 instead of
     * 'A'. If nothing matches, it returns 0. Every item's getPinYin must be non-empty, or
     * charAt(0) throws.
     */
    @Override
    public int getPositionForSection(int section) {
        // If there is no item for current section, previous section will be
        // selected
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    // For numeric section
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)),
                                String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)),
                            String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Tries the 27 letters in order and returns the first index whose StringMatcher match with
        // the pinyin initial succeeds.
        for (int i = 0; i < mSections.length(); i++) {
            if (StringMatcher.match(String.valueOf(getItem(position).getPinYin().charAt(0)),
                    String.valueOf(mSections.charAt(i))))
                return i;
        }
        return 0;

    }

    private static class ChildViewHolder {
        ImageView imgHead;
        ImageView imgStatus;
        TextView txtUserName;
        TextView txtUserNameT;
        TextView txtSignature;
        TextView txtSub;
        TextView indexTxt;
        CheckBox checkBox;
        View line;
    }

}
