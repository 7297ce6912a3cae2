/*
 * Builds conversation rows in code and fills them in convert through ViewHolderHelper. For a
 * conversation with an open vote, the option buttons are not owned by a row but by the adapter's
 * mVotes map. convert moves each button into whichever row shows its option now, so a choice
 * survives scrolling and rebinding. The click listener later reads the choice back with getVote,
 * using the same key. Because convert reads the click listener field at bind time,
 * setOnClickListener must be called before rows are bound.
 */
package com.telvanex.main.adapter.sns;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.common.SnsUtil;
import com.telvanex.main.common.image.UILHelper;
import com.telvanex.main.model.sns.Conversation;
import com.telvanex.main.model.sns.Vote;
import com.telvanex.main.model.sns.VoteOption;

import java.util.List;

/**
 * Conversations of a circle (or those that mention the user): author head and name, content,
 * date and counts. A vote not yet cast shows its options and a vote button; the option buttons are
 * kept by the absolute hash of their VoteOption so the fragment can read what was picked. The head
 * (tag: the conversation) and the vote button (tag: the position) go to the click listener.
 */
public class SnsConversationsAdapter extends BaseAdapter<Conversation> {

    /**
     * These ids only need to be unique within one row, because lookups go through that row's
     * findViewById.
     */
    private static final int ID_NAME = 1;
    private static final int ID_CONTENT = 2;
    private static final int ID_INFO = 3;
    private static final int ID_VOTE = 4;

    /**
     * Lives as long as the adapter, not a row; entries stay until removeVote drops them.
     */
    private final SparseArray<CompoundButton> mVotes = new SparseArray<CompoundButton>();
    private View.OnClickListener mOnClickListener;

    public SnsConversationsAdapter(Context context) {
        super(context);
    }

    /**
     * Rows bound before this call keep the listener they were given then.
     */
    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.mOnClickListener = onClickListener;
    }

    public void addConversation(Conversation conversation) {
        add(conversation);
    }

    public void addConversations(List<Conversation> conversations) {
        addAll(conversations);
    }

    /**
     * Newer conversations go on top.
     */
    public void addNewConversations(List<Conversation> conversations) {
        addAll(0, conversations);
    }

    public Conversation getConversation(int position) {
        return getItem(position);
    }

    public void remveConversation(Conversation conversation) {
        remove(conversation);
    }

    public void remveConversation(int position) {
        remove(position);
    }

    /**
     * The key is Math.abs(option.hashCode()), as built in convert; this returns null for an option
     * never shown in an open vote or already removed.
     */
    public CompoundButton getVote(int key) {
        return mVotes.get(key);
    }

    public void removeVote(int key) {
        mVotes.remove(key);
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        int padding = (int) Utils.dipToPx(mContext, 8);
        LinearLayout row = new LinearLayout(mContext);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        // Clickable children must not take the row's focus, or the list's item clicks stop.
        row.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        ImageView head = new ImageView(mContext);
        head.setId(R.id.staffHead);
        int size = (int) Utils.dipToPx(mContext, 40);
        LinearLayout.LayoutParams headParams = new LinearLayout.LayoutParams(size, size);
        headParams.rightMargin = padding;
        row.addView(head, headParams);

        LinearLayout body = new LinearLayout(mContext);
        body.setOrientation(LinearLayout.VERTICAL);
        // Zero width with weight 1 gives the body all the width left beside the head.
        row.addView(body, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView name = new TextView(mContext);
        name.setId(ID_NAME);
        name.setTextColor(Color.BLACK);
        body.addView(name);
        TextView content = new TextView(mContext);
        content.setId(ID_CONTENT);
        body.addView(content);
        LinearLayout vote = new LinearLayout(mContext);
        vote.setId(ID_VOTE);
        vote.setOrientation(LinearLayout.VERTICAL);
        body.addView(vote);
        TextView info = new TextView(mContext);
        info.setId(ID_INFO);
        info.setTextColor(Color.GRAY);
        body.addView(info);
        return row;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, Conversation item, ViewGroup parent) {
        ImageView head = helper.getView(R.id.staffHead);
        // The conversation itself is the tag, so the listener knows whose head was clicked.
        head.setTag(item);
        head.setOnClickListener(mOnClickListener);
        // The default head is set first, so a reused row does not show the previous author while
        // the image loads.
        head.setImageResource(R.drawable.default_person_head);
        UILHelper.displayStaffImage(item.getCreateStaff(), head, R.drawable.default_person_head, true);
        // When there is no staff object, the name falls back to the raw createStaff value.
        helper.setText(ID_NAME, item.getCreateStaffObj() != null ? item.getCreateStaffObj().getNickName() : item.getCreateStaff());
        helper.setText(ID_CONTENT, item.getConvContent());
        // This yields, for example, "<date>  <reply label> 3  <copy label> 1  <like label> 5",
        // with the labels taken from string resources.
        helper.setText(ID_INFO, String.format("%s  %s %d  %s %d  %s %d", SnsUtil.formatDate(item.getPostDate()),
                mContext.getString(R.string.lbl_reply), item.getReplyNum(),
                mContext.getString(R.string.lbl_copy_conv), item.getCopyNum(),
                mContext.getString(R.string.lbl_like), item.getLikeNum()));

        LinearLayout voteView = helper.getView(ID_VOTE);
        // The row may be reused, so the vote area is emptied on every bind; non-vote rows end up
        // with nothing in it.
        voteView.removeAllViews();
        Vote vote = item.getVote();
        // Only conversations whose SnsUtil type is 3 and that carry a vote get a vote area.
        if (SnsUtil.getConversationType(item.getConvTypeId()) == 3 && vote != null) {
            TextView title = new TextView(mContext);
            title.setText(vote.getTitle());
            voteView.addView(title);
            // Only "1" means multiple choice; any other value, null included, gives radio buttons.
            boolean multi = "1".equals(vote.getIsMulti());
            // Options are offered only when isVoted is exactly "0"; any other value, null
            // included, shows the counts instead.
            if ("0".equals(vote.getIsVoted())) {
                // RadioGroup extends LinearLayout, so the cast below works for both choices; the
                // RadioGroup keeps the radio buttons exclusive.
                ViewGroup options = multi ? new LinearLayout(mContext) : new RadioGroup(mContext);
                ((LinearLayout) options).setOrientation(LinearLayout.VERTICAL);
                for (VoteOption option : vote.getVoteOptions()) {
                    int key = Math.abs(option.hashCode());
                    CompoundButton button = mVotes.get(key);
                    // Each button is created once per key and reused, which keeps its checked
                    // state across binds.
                    if (button == null) {
                        button = multi ? new CheckBox(mContext) : new RadioButton(mContext);
                        button.setText(option.getOptionDesc());
                        mVotes.put(key, button);
                    } else if (button.getParent() != null) {
                        ((ViewGroup) button.getParent()).removeView(button);
                    }
                    // Any earlier parent was removed just above; addView throws for a view that
                    // still has a parent.
                    options.addView(button);
                }
                voteView.addView(options);
                Button btnVote = new Button(mContext);
                // The id tells the listener whether this is a single-choice or a multiple-choice
                // vote.
                btnVote.setId(multi ? R.id.mult_vote_but : R.id.vote_but);
                btnVote.setText(R.string.lbl_vote_content);
                // The tag is the row position, so the listener can get the conversation and look
                // up its options with getVote.
                btnVote.setTag(helper.getPosition());
                btnVote.setOnClickListener(mOnClickListener);
                voteView.addView(btnVote);
            } else {
                for (VoteOption option : vote.getVoteOptions()) {
                    TextView result = new TextView(mContext);
                    // For example, an option with 12 votes reads "<option text>  12".
                    result.setText(option.getOptionDesc() + "  " + option.getVoteNum());
                    voteView.addView(result);
                }
            }
        }
    }
}
