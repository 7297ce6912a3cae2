/*
 * Builds each row as a view tree in code, with small fixed ids, and fills it in convert through
 * ViewHolderHelper, which finds children by those ids and keeps them. Both the row's message
 * buttons and its delete button are rebuilt or rewired on every bind, so whatever a click acts on
 * is the message the row shows at that moment. Deleting a message clears it from the list first,
 * then from the database.
 */
package com.telvanex.main.adapter.msgcenter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.R;
import com.telvanex.main.adapter.BaseSwipeAdapter;
import com.telvanex.main.adapter.ViewHolderHelper;
import com.telvanex.main.data.dao.msgcenter.BusinessButtonDao;
import com.telvanex.main.data.dao.msgcenter.BusinessMessageDao;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * System and operation messages: sender, body, date and one button per message button. A button
 * carries its message as tag and goes to the given click listener. Swiping a row reveals a delete
 * button that drops the message and its stored rows.
 */
public class SysMessageAdapter extends BaseSwipeAdapter<BusinessMessage> {

    /**
     * These ids only need to be unique within one row, because every lookup goes through that
     * row's own findViewById.
     */
    private static final int ID_TITLE = 1;
    private static final int ID_BODY = 2;
    private static final int ID_DATE = 3;
    private static final int ID_BUTTONS = 4;
    private static final int ID_DELETE = 5;

    private final View.OnClickListener mOnClickListener;
    /**
     * One format per adapter, reused by every bind; it is only used from convert.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    public SysMessageAdapter(Context context, View.OnClickListener onClickListener) {
        super(context);
        this.mOnClickListener = onClickListener;
    }

    @Override
    protected View genConvertView(int itemViewType, int position, ViewGroup parent) {
        int padding = (int) Utils.dipToPx(mContext, 10);
        SwipeLayout layout = new SwipeLayout(mContext);
        // The row is a direct child of the list view, so it needs AbsListView.LayoutParams rather
        // than a plain ViewGroup type.
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        Button delete = new Button(mContext);
        delete.setId(ID_DELETE);
        delete.setText(R.string.txt_del);
        delete.setTextColor(Color.WHITE);
        delete.setBackgroundColor(Color.RED);
        // The delete button sits on the right drag edge at full row height, so a swipe from the
        // right uncovers it.
        layout.addDrag(SwipeLayout.DragEdge.Right, delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout surface = new LinearLayout(mContext);
        surface.setOrientation(LinearLayout.VERTICAL);
        surface.setBackgroundColor(Color.WHITE);
        surface.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(mContext);
        title.setId(ID_TITLE);
        title.setTextColor(Color.BLACK);
        surface.addView(title);
        TextView body = new TextView(mContext);
        body.setId(ID_BODY);
        surface.addView(body);
        TextView date = new TextView(mContext);
        date.setId(ID_DATE);
        date.setGravity(Gravity.END);
        // The date fills the row's width so that END gravity can push its text to the right edge.
        surface.addView(date, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout buttons = new LinearLayout(mContext);
        buttons.setId(ID_BUTTONS);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        surface.addView(buttons);
        layout.addView(surface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    @Override
    protected void convert(int itemViewType, ViewHolderHelper helper, final BusinessMessage item, ViewGroup parent) {
        helper.setText(ID_TITLE, item.getSendername());
        helper.setText(ID_BODY, item.getBody());
        // An absent date writes an empty text instead of formatting null, so a reused row never
        // keeps the date of the message it showed before.
        helper.setText(ID_DATE, item.getMsgDate() == null ? "" : mDateFormat.format(item.getMsgDate()));
        LinearLayout buttons = helper.getView(ID_BUTTONS);
        // The row may be reused, so the buttons of the message shown before are cleared before
        // this message's buttons are added.
        buttons.removeAllViews();
        for (BusinessMessage.Button bt : item.getAllButtons()) {
            Button button = new Button(mContext);
            button.setText(bt.getText());
            button.setTag(item);
            // Non-focusable buttons leave focus with the row, so the list still gets its item
            // clicks.
            button.setFocusable(false);
            button.setOnClickListener(mOnClickListener);
            buttons.addView(button);
        }
        // A message with zero buttons hides the strip entirely (GONE), so it takes no space.
        buttons.setVisibility(buttons.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        // A new listener is bound each time and captures this item, so a reused row deletes the
        // message it shows now.
        helper.getView(ID_DELETE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open rows are closed before the list changes, so no row is left swiped open over
                // another message once the rows shift.
                closeAllItems();
                remove(item);
                SQLiteManager sqm = SQLiteManager.getInstance(mContext);
                // The message row is matched by its guid and its button rows by msg_id, both taken
                // from the message's id.
                sqm.delete(BusinessMessageDao.class, "guid=?", new String[]{item.getId()});
                sqm.delete(BusinessButtonDao.class, "msg_id=?", new String[]{item.getId()});
            }
        });
    }
}
