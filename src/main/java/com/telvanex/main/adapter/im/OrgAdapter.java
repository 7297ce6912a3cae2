/*
 * Feeds a ListView with an organisation list of department and employee Node entries, and acts as
 * its SectionIndexer over a '#' plus A–Z table. Entries are sorted by Node.ComparatorIndexNode as
 * each batch is added. getView gives department rows an institution icon, an employee count and a
 * grey background. Employee rows get a staff photo and a letter header whenever their section
 * differs from the row above. The header logic and the fast-scroll lookups both take sections from
 * the first character of each item's pinyin, compared through StringMatcher.match.
 */
package com.telvanex.main.adapter.im;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telvanex.main.R;
import com.telvanex.main.common.StringMatcher;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.Node;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrgAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Index 0 is '#' and indexes 1–26 are A–Z. getSections, getSectionForPosition and
     * getPositionForSection all index into this string, so its order defines the section numbers.
     */
    private static final String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Context mContext;
    private List<Node> mData;
    private View.OnClickListener mClickListener;
    private LayoutInflater inflater;
    private Comparator<Node> comparator;
    private WeContactsManager mContactsManager;


    public OrgAdapter(Context context) {
        mContext = context;
        mData = new ArrayList<Node>();
        inflater = LayoutInflater.from(mContext);
        comparator = new Node.ComparatorIndexNode();
        mContactsManager = WeContactsManager.getInstance(mContext);
    }

    public void setOnClickListener(View.OnClickListener l) {
        mClickListener = l;
    }

    /**
     * Sorts the incoming list in place, so the caller's list is reordered, then appends it. Only
     * that batch is sorted, not the merged list, and nothing is notified here, so callers must
     * call notifyDataSetChanged themselves.
     */
    public void addAll(List<Node> lists) {
        Collections.sort(lists, comparator);
        mData.addAll(lists);
    }

    public void clear() {
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Node getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.layout_org_list_item, null);
            holder.nameView = (TextView) view.findViewById(R.id.txtUserName);
            holder.heardView = (ImageView) view.findViewById(R.id.imgHead);
            holder.dividerLong = view.findViewById(R.id.dividerLong);
            holder.indexTxt = (TextView) view.findViewById(R.id.indexTxt);
            holder.dividerShort = view.findViewById(R.id.dividerShort);
            holder.im_add_friend = (Button) view.findViewById(R.id.im_add_friend);
            holder.enter = view.findViewById(R.id.personInfoEnter);
            holder.numTxt = (TextView) view.findViewById(R.id.num);
            holder.layout = (RelativeLayout) view.findViewById(R.id.rlNormal);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A recycled row keeps its last visibility settings, so every optional view is hidden
        // first and each branch below turns on only what it needs.
        holder.indexTxt.setVisibility(View.GONE);
        holder.dividerLong.setVisibility(View.GONE);
        holder.dividerShort.setVisibility(View.GONE);
        holder.im_add_friend.setVisibility(View.GONE);
        // The head image carries its row position as a tag, so the shared click listener set on it
        // can read which row was tapped through getTag.
        holder.heardView.setTag(i);
        Node node = getItem(i);
        holder.nameView.setText(node.getNodeName() == null ? "未命名" : node.getNodeName());

        // Department rows: row 0 gets the full-width divider and later rows the short one. The
        // head listener is cleared so that a recycled employee row's listener does not carry over.
        if (node.getNodeType().equals(Node.NodeType.dept)) {

            //添加分割线
            if (i == 0) {
                holder.dividerLong.setVisibility(View.VISIBLE);
            } else {
                holder.dividerShort.setVisibility(View.VISIBLE);
            }


            holder.heardView.setImageResource(R.drawable.institution);
            holder.enter.setVisibility(View.VISIBLE);
            holder.numTxt.setVisibility(View.VISIBLE);
            holder.numTxt.setText(node.getEmployeeCount() == 0 ? "0" : node.getEmployeeCount() + "");
            holder.layout.setBackgroundColor(Color.parseColor("#f3f3f3"));
            holder.heardView.setOnClickListener(null);
        } else {
            // A header letter appears at row 0 or when the section differs from the row above. For
            // pinyin 'li', 'liu', 'ma' this gives 'L' at row 0, a short divider at row 1 and 'M'
            // at row 2. indexChar stays a space if the section is out of range.
            int section = getSectionForPosition(i);
            char indexChar = 0x20;
            if (section >= 0 && section < mSections.length()) {
                indexChar = mSections.charAt(section);
            }
            if (i == 0) {
                holder.indexTxt.setText(String.format("%s", indexChar));
                holder.indexTxt.setVisibility(View.VISIBLE);
                holder.dividerShort.setVisibility(View.GONE);
            } else {
                int preSection = getSectionForPosition(i - 1);
                if (preSection != section) {
                    holder.indexTxt.setText(String.format("%s", indexChar));
                    holder.indexTxt.setVisibility(View.VISIBLE);
                    holder.dividerShort.setVisibility(View.GONE);
                } else {
                    holder.dividerShort.setVisibility(View.VISIBLE);
                }
            }
            // The placeholder is set before UILHelper is asked for the staff image, so a reused
            // row drops the previous person's photo first.
            holder.heardView.setImageResource(R.drawable.default_person_head);
            UILHelper.displayStaffImage(node.getLoginName(), holder.heardView, R.drawable.default_person_head, true);
            holder.enter.setVisibility(View.INVISIBLE);
            holder.numTxt.setVisibility(View.INVISIBLE);
            holder.layout.setBackgroundColor(Color.WHITE);
            if (mClickListener != null) {
                holder.heardView.setOnClickListener(mClickListener);
            }
        }
        return view;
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
        // earlier one. At section 0 ('#') it looks for rows matching a digit 0–9 instead. For
        // example, asking for 'C' (index 3) with no C rows but a B row at position 4 returns 4. If
        // nothing is found it returns 0.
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
        // Returns the first table index whose letter matches the item's first pinyin character, or
        // 0 ('#') when none does, so items matching no letter fall into '#'. Every item needs a
        // non-empty pinyin, since charAt(0) is read.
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
    class ViewHolder {
        ImageView heardView;
        TextView nameView;
        View dividerLong;
        TextView indexTxt;
        View dividerShort;
        Button im_add_friend;
        View enter;
        TextView numTxt;
        RelativeLayout layout;
    }
}
