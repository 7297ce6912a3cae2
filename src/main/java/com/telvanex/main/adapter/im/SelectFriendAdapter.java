/*
 * Lists the user's WeContact entries for picking friends. They are loaded from WeContactsManager
 * at construction and sorted by WeContact.ComparatorIndexContact. getView draws each contact with
 * photo, name and optional signature, and shows a letter header above the first row of each
 * section. Sections come from the first character of each contact's pinyin, compared through
 * StringMatcher.match against an 'A'–'Z' then '#' table. The same table drives the SectionIndexer
 * fast-scroll lookups.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telvanex.core.model.WeContact;
import com.telvanex.main.R;
import com.telvanex.main.common.StringMatcher;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.im.WeContactsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SelectFriendAdapter extends BaseAdapter implements SectionIndexer  {

    /**
     * A–Z take indexes 0–25 and '#' is index 26, so getSectionForPosition's fallback of 0 lands on
     * 'A' in this table.
     */
    private static final String mSections = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    private Context mContext;
    private List<WeContact> mData;
    private LayoutInflater mInflater;
    private Comparator<WeContact> comparator;


    public SelectFriendAdapter(Context context) {
        mData = new ArrayList<WeContact>();
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        comparator = new WeContact.ComparatorIndexContact();
        initData();
    }

    /**
     * Sorts the list returned by getAll in place, then copies its entries into mData.
     */
    private void initData() {
        WeContactsManager cm = WeContactsManager.getInstance(mContext);
        List<WeContact> list = cm.getAll();
        Collections.sort(list, comparator);
        mData.clear();
        mData.addAll(list);
    }

    /**
     * Looks up by equality against a WeContact built from the account. Returns null when there is
     * no match.
     */
    public WeContact get(String account) {
        int index = mData.indexOf(new WeContact(account));
        return index >= 0 ? mData.get(index) : null;
    }

    
    /**
     * Replaces the backing list with the caller's own list, neither copied nor sorted, then
     * notifies. Later changes to that list show up here.
     */
    public void addAll(List<WeContact> contacts) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        WeContact c = getItem(position);
        // A null contact returns convertView unchanged, which may be null when no recycled view
        // was passed.
        if(c!=null){
            ChildViewHolder childHold = null;
            if (convertView == null) {
                childHold = new ChildViewHolder();
                convertView = mInflater.inflate(R.layout.layout_im_index_contact_item, null);
                childHold.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                childHold.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);
                childHold.txtUserName = (TextView) convertView.findViewById(R.id.txtUserName);
                childHold.txtSignature = (TextView) convertView.findViewById(R.id.txtSignature);
                childHold.txtSub = (TextView) convertView.findViewById(R.id.txtSub);
                childHold.indexTxt = (TextView) convertView.findViewById(R.id.indexTxt);
                childHold.dividerShort = convertView.findViewById(R.id.dividerShort);
                convertView.setTag(childHold);
            } else {
                childHold = (ChildViewHolder) convertView.getTag();
            }
            // Reset for reuse: the header is hidden and the short divider shown, and a header row
            // then hides the divider. Pinyin 'an', 'bo', 'bai' gives 'A' at row 0, 'B' at row 1
            // and only a divider at row 2.
            childHold.indexTxt.setVisibility(View.GONE);
            childHold.dividerShort.setVisibility(View.VISIBLE);
            int section = getSectionForPosition(position);
            char indexChar = 0x20;
            if(section >= 0 && section < mSections.length()) {
                indexChar = mSections.charAt(section);
            }
            if(position == 0) {
                childHold.indexTxt.setText(String.format("%s", indexChar));
                childHold.indexTxt.setVisibility(View.VISIBLE);
                childHold.dividerShort.setVisibility(View.GONE);
            } else {
                int preSection = getSectionForPosition(position - 1);
                if(preSection != section) {
                    childHold.indexTxt.setText(String.format("%s", indexChar));
                    childHold.indexTxt.setVisibility(View.VISIBLE);
                    childHold.dividerShort.setVisibility(View.GONE);
                }
            }
            childHold.txtUserName.setText(c.getChName());
            childHold.imgHead.setImageResource(R.drawable.default_person_head);
            childHold.imgStatus.setImageDrawable(null);
            // The signature line is hidden when the signature is empty or null, and shown with its
            // text otherwise.
            if(WeUtils.isEmptyOrNull(c.getSignature())){
                childHold.txtSignature.setVisibility(View.GONE);
            }else{
                childHold.txtSignature.setText(c.getSignature());
                childHold.txtSignature.setVisibility(View.VISIBLE);
            }
            // The photo is requested by bare address with placeholder resource 0, after the
            // default head set above.
            UILHelper.displayStaffImage(c.getBareAddr(),childHold.imgHead,0,true);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    /**
     * 根据分类索引获取其首字母第一次出现的位置
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks back from the requested section toward 0 and returns the first row whose first
        // pinyin character matches that section's letter, so an empty section jumps to the nearest
        // earlier one. At index 0 it matches digits 0–9 rather than 'A'. For example, asking for
        // 'C' (index 2) with no C contacts but a B contact at row 5 returns 5. If nothing is found
        // it returns 0.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < getCount(); j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)), String.valueOf(k)))
                            return j;
                    }
                } else {
                    if (StringMatcher.match(String.valueOf(getItem(j).getPinYin().charAt(0)), String.valueOf(mSections.charAt(i))))
                        return j;
                }
            }
        }
        return 0;
    }

    /**
     * 根据ListView的当前位置获取首字母所在分类的索引
     */
    @Override
    public int getSectionForPosition(int i) {
        // Returns the first matching table index for the contact's first pinyin character, or 0.
        // Every contact needs a non-empty pinyin, since charAt(0) is read.
        for(int j=0; j<mSections.length(); j++) {
            if(StringMatcher.match(String.valueOf(getItem(i).getPinYin().charAt(0)), String.valueOf(mSections.charAt(j)))) {
                return j;
            }
        }
        return 0;
    }
    /**
     * Caches a row's child views in its tag so that recycled rows skip findViewById.
     */
    private static class ChildViewHolder{
        ImageView imgHead;
        ImageView imgStatus;
        TextView txtUserName;
        TextView txtSignature;
        TextView txtSub;
        TextView indexTxt;
        View dividerShort;
    }
}
