/*
 * Lists selectable members in a ListView, sorted by pinyin with '#' entries last, with a letter
 * header above the first member of each group and a check box on each row. Members enter through
 * add, which skips duplicates, but they are sorted only when notifyDataSetChanged runs, so callers
 * must call it after adding. The selection lives in checkedList and is toggled by changeCheck. The
 * check box is also ticked for members in the list given to the constructor, which this adapter
 * only reads. The SectionIndexer methods map between the 27 letters of mSections and row positions
 * by matching the first pinyin character through StringMatcher.
 */
package com.telvanex.main.adapter.sns;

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

import com.telvanex.main.R;
import com.telvanex.main.common.StringMatcher;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.fragment.sns.AtSearchFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AtMemberAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Section order is A-Z at indexes 0 to 25 and '#' at 26; getSections, getPositionForSection,
     * getSectionForPosition and the headers in getView all index into this string.
     */
    private static final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private List<AtSearchFragment.AtMember> mData = new ArrayList<AtSearchFragment.AtMember>();
    private Context mContext;
    private LayoutInflater mInflater;
    private List<AtSearchFragment.AtMember> checkedList;
    private Comparator<AtSearchFragment.AtMember> comparator;
    private List<AtSearchFragment.AtMember> list;

    public AtMemberAdapter(Context context, List<AtSearchFragment.AtMember> list) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.checkedList = new ArrayList<AtSearchFragment.AtMember>();
        this.comparator = new ComparatorIndexAtMember();
        this.list = list;
    }

    @Override
    public void notifyDataSetChanged() {
        Collections.sort(mData, comparator);
        super.notifyDataSetChanged();
    }

    public void changeCheck(AtSearchFragment.AtMember data) {
        if (this.checkedList.contains(data)) {
            this.checkedList.remove(data);
        } else {
            this.checkedList.add(data);
        }
    }

    /**
     * Returns the live checkedList field itself, so changes the caller makes to it affect which
     * rows getView ticks.
     */
    public List<AtSearchFragment.AtMember> getAllChecked() {
        return this.checkedList;
    }

    /**
     * Duplicates are detected with equals and ignored; a new member is not moved into sorted
     * position until notifyDataSetChanged.
     */
    public void add(AtSearchFragment.AtMember data) {
        if (!mData.contains(data)) {
            mData.add(data);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public AtSearchFragment.AtMember getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AtSearchFragment.AtMember contact = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.layout_im_group_invite_index_contact_item, null);
            holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
            holder.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
            holder.txtSignature = (TextView) convertView.findViewById(R.id.txtSignature);
            holder.txtUserNameT = (TextView) convertView.findViewById(R.id.txtUserNameT);
            holder.txtSub = (TextView) convertView.findViewById(R.id.txtSub);

            holder.indexTxt = (TextView) convertView.findViewById(R.id.indexTxt);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The header is hidden first because a recycled row may still show one from its earlier
        // position.
        holder.indexTxt.setVisibility(View.GONE);
        // When no letter matches, getSectionForPosition falls back to 0, so the row is grouped
        // under 'A'.
        int index = getSectionForPosition(position);
        char section = ' ';
        if (index >= 0 && index < mSections.length()) {
            section = mSections.charAt(index);
        }
        // A header appears on the first row and wherever the section changes from the row above.
        // For example, if rows 0, 1 and 2 fall into sections 0, 1 and 1, headers 'A' and 'B' show
        // on rows 0 and 1 and row 2 has none.
        if (position == 0) {
            holder.indexTxt.setText(String.format("%s", section));
            holder.indexTxt.setVisibility(View.VISIBLE);
        } else {
            // 与上一个联系人的分组不同时显示索引字母
            int lastIndex = getSectionForPosition(position - 1);
            if (lastIndex != index) {
                holder.indexTxt.setText(String.format("%s", section));
                holder.indexTxt.setVisibility(View.VISIBLE);
            }
        }

        // With no description, the single-line name view txtUserNameT stands in for the
        // name-plus-signature pair.
        if (TextUtils.isEmpty(contact.getDes())) {
            holder.txtUserName.setVisibility(View.GONE);
            holder.txtSignature.setVisibility(View.GONE);
            holder.txtUserNameT.setVisibility(View.VISIBLE);

            holder.txtUserNameT.setText(contact.getNickName());
        } else {
            holder.txtUserName.setVisibility(View.VISIBLE);
            holder.txtSignature.setVisibility(View.VISIBLE);
            holder.txtUserNameT.setVisibility(View.GONE);

            holder.txtUserName.setText(contact.getNickName());
            holder.txtSignature.setText(contact.getDes());
        }

        // The head resets to the default image and the status icon is cleared so recycled rows
        // don't keep another member's pictures.
        holder.imgHead.setImageResource(R.drawable.default_person_head);
        holder.imgStatus.setImageDrawable(null);

        UILHelper.displayStaffImage(contact.getBareId(), holder.imgHead, 0, true);
        // A row is ticked if the member was toggled into checkedList or is in the constructor's
        // list, so members of that list show as checked even when they are absent from
        // checkedList.
        holder.checkBox.setChecked(this.checkedList.contains(contact) || this.list.contains(contact));

        return convertView;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    @Override
    public int getPositionForSection(int section) {
        // Walks from the requested section back toward 0 and returns the first row whose pinyin
        // starts with that section's letter, so an empty letter jumps to the nearest earlier
        // non-empty one. Section 0 is matched against the digits 0 to 9 instead of 'A'. For
        // example, asking for 'C' (2) with no C members but some B members returns the first B
        // row. The result is 0 when nothing matches.
        for (int i = section; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Linear scan of the 27 letters in order; the first letter that matches the first pinyin
        // character wins.
        for (int i = 0; i < mSections.length(); i++) {
            if (StringMatcher.match(String.valueOf(getItem(position).getPinYin().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                return i;
            }
        }
        return 0;
    }

    static class ViewHolder {
        ImageView imgHead;
        ImageView imgStatus;
        TextView txtUserName;
        TextView txtSignature;
        TextView txtUserNameT;
        TextView txtSub;

        CheckBox checkBox;

        TextView indexTxt;
    }

    /**
     * Orders by pinyin with String.compareTo, except that a pinyin of exactly "#" sorts after
     * every other value and two "#" entries compare equal.
     */
    public static class ComparatorIndexAtMember implements Comparator<AtSearchFragment.AtMember> {
        @Override
        public int compare(AtSearchFragment.AtMember object1, AtSearchFragment.AtMember object2) {
            if (object1.getPinYin().equals("#") && !object2.getPinYin().equals("#")) {
                return 1;
            } else if (!object1.getPinYin().equals("#") && object2.getPinYin().equals("#")) {
                return -1;
            } else if (object1.getPinYin().equals("#") && object2.getPinYin().equals("#")) {
                return 0;
            } else {
                return object1.getPinYin().compareTo(object2.getPinYin());
            }
        }
    }

}
