/*
 * Shows one group conversation: it loads locally stored messages for chatID page by page into a
 * ChatGroupAdapter, sends typed text through ChatMessageManager on a worker thread, and keeps the
 * list in step with broadcasts for new messages, deletions, send-status changes, file results and
 * group edits. The group record `item`, the adapter and the inherited `locker` are shared by the
 * receiver, the send callbacks and the UI handlers. onCreate registers the receiver and onDestroy
 * unregisters it. initView resolves the group before initData builds the adapter. onResume and
 * back keep this chat's popup entry (unread count, preview text or draft) current.
 */
package com.telvanex.main.fragment.im.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.xmpp.IMessageCallback;
import com.telvanex.core.xmpp.extension.file.File;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;
import com.telvanex.core.xmpp.extension.group.GroupItem;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.GroupDetailActivity;
import com.telvanex.main.adapter.MenuVFAdapter;
import com.telvanex.main.adapter.im.ChatGroupAdapter;
import com.telvanex.main.common.MenuUtils;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.dialog.DialogCopyAndForward;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.ChatMessageManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.ChatGroupCluster;
import com.telvanex.main.model.immessage.BaseMessage;
import com.telvanex.main.model.popup.ChatGroupPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;
import com.telvanex.framework.widget.contentlistview.ContentListView;
import com.telvanex.main.xmppex.ImMessage;

import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;

/**
 * Acts as the list's pull listener, so pulling down loads older pages, and as the long-click
 * listener handed to the adapter.
 */
public class ChatGroupFragment extends ChatBaseFragment implements ContentListView.IXListViewListener, View.OnLongClickListener {

    public static final String TAG = ChatGroupFragment.class.getSimpleName();
    /**
     * Built in initData and holding ImMessage entries; every list change in this class goes
     * through it, mostly inside the locker block.
     */
    private ChatGroupAdapter mChatGroupAdapter;
    private ChatGroupCluster cgc;
    /**
     * The group for chatID; resolved in initView, replaced when CHATGROUP_CHANGED finds a newer
     * record, and read by setTitle for name and number.
     */
    private GroupItem item = null;
    private LayoutInflater inflater;
    private PopupWindow popWin;
    /**
     * True only for group class "defaultgroup"; such groups get an icon after the name in the
     * title and no " (number)" suffix.
     */
    private boolean isDefaultGroup;

    /**
     * Works in two stages: an unlocked if/else chain for delete, group change, group removal and
     * message deletion, then a block under locker for the other actions.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // 定义接收广播要处理的相应事务
        @Override
        public void onReceive(final Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.main.action.CHATRECORD_DELETE".equals(action)) {
                // Only empties the adapter; the redraw comes from the final else of the locked
                // chain, which this action also reaches.
                mChatGroupAdapter.clear();
            } else if ("com.telvanex.main.action.CHATGROUP_CHANGED".equals(action)) {
                // Rereads the group from the manager; a null result keeps the old record, and
                // setTitle(null) rebuilds the title from the record's own name.
                GroupItem groupItem = ChatGroupManager.getInstance(context).getGroup(chatID);
                if (groupItem!=null) {
                    item = groupItem;
                    setTitle(null);
                }
            } else if ("com.telvanex.main.action.ACTION_DELETE_GROUP".equals(action)) {
                String groupId = intent.getStringExtra("chat_id");
                // Finishes the screen only when the removed group's id equals this chat; removals
                // of other groups are ignored.
                if (!TextUtils.isEmpty(groupId)&&groupId.equals(chatID)) {
                    getActivity().finish();
                }
            } else if ("com.telvanex.main.action.GROUP_CHAT_MSG".equals(action)) {
                // The extra "DeleteMsg" carries the guid of a deleted message; the popup preview
                // is rewritten only when that guid is the list's last entry.
                String guid = intent.getStringExtra("DeleteMsg");
                BaseMessage lastMsg = mChatGroupAdapter.getItem(mChatGroupAdapter.getCount() - 1);
                if (lastMsg != null && lastMsg.getGuid().equals(guid)) {
                    // Index of the entry before the last. Example: with 3 messages it is 1 and
                    // that message becomes the preview; with 1 message it is -1, so the else
                    // branch clears the preview.
                    int index = mChatGroupAdapter.getCount() - 2;
                    PopupManager pm = PopupManager.getInstance(getActivity());
                    if (index > -1) {
                        BaseMessage beforeMsg = mChatGroupAdapter.getItem(mChatGroupAdapter.getCount() - 2);
                        Popup pop = pm.findPopup(beforeMsg.getMsgBareId(), Popup.getType(ChatGroupPopup.class));
                        if (pop != null) {
                            // Preview format is "sender:text", dated with that message's time; the
                            // popup-change broadcast tells listeners to redraw.
                            pop.setContentText(beforeMsg.getFromName() + ":" + beforeMsg.getMsgText());
                            pop.setDate(beforeMsg.getMsgTime());
                            getActivity().sendBroadcast(new Intent("com.telvanex.main.ACTION_POPUPS_CHANGE"));
                        }
                    } else {
                        Popup pop = pm.findPopup(lastMsg.getMsgBareId(), Popup.getType(ChatGroupPopup.class));
                        if (pop != null) {
                            pop.setContentText("");
                            pm.notifyDataSetChanged();
                            // Here the cleared popup is written back through PopupDao after the
                            // popup manager is notified.
                            SQLiteManager.getInstance(WeApp.get()).save(PopupDao.class, pop);
                        }
                    }
                }
                // Runs for every deleted guid, last or not: drops it from the list, redraws, and
                // deletes the stored row matching that guid.
                mChatGroupAdapter.remove(guid);
                mChatGroupAdapter.notifyDataSetChanged();
                SQLiteManager.getInstance(getActivity()).delete(ImMessageDao.class, "guid=?", new String[]{guid});
            }

            // Serializes these adapter updates with the redraw in sendChatMessage, which takes the
            // same lock.
            synchronized (locker) {
                if ("com.telvanex.main.action.NEW_CHAT_MESSAGE".equals(action)) {
                    ImMessage cm = intent.getParcelableExtra(ImMessage.class.getName());
                    // Messages for other chats are ignored, matched by bare id against chatID.
                    if (cm != null && chatID.equals(cm.getMsgBareId())) {
                        mChatGroupAdapter.add(cm);
                        // Copies the newcomer's display name onto every listed message from the
                        // same sender. Example: a user renamed from "Ann" to "Anna" now shows as
                        // "Anna" on older bubbles too.
                        for (int i = 0; i < mChatGroupAdapter.getCount(); i++) {
                            if (mChatGroupAdapter.getItem(i).getFrom().equals(cm.getFrom())) {
                                mChatGroupAdapter.getItem(i).setFromName(cm.getFromName());
                            }
                        }
                        // Called after adding, as initData also does after its bulk load, before
                        // the list is redrawn.
                        mChatGroupAdapter.refrenshBaseMessages();
                        // With transcript mode disabled the list does not scroll to new items, so
                        // the badge counts arrivals instead: two messages in that state show "2".
                        // Otherwise the count resets and the badge hides.
                        if (lvChatRecord.getTranscriptMode() == ListView.TRANSCRIPT_MODE_DISABLED) {
                            unReadNewMsg += 1;
                            unreadMsg.setText(unReadNewMsg + "");
                            unreadMsg.setVisibility(View.VISIBLE);
                        } else {
                            unReadNewMsg = 0;
                            if (unreadMsg.getVisibility() != View.GONE) {
                                unreadMsg.setText("");
                                unreadMsg.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if ("com.telvanex.main.action.SEND_MSG_STATUS_CHANGE".equals(action)) {
                    String status = intent.getStringExtra("SEND_MSG_STATUS");
                    String guid = intent.getStringExtra("SEND_MSG_STATUS_GUID");
                    // Looks up by guid; a guid not in this list returns early and so also skips
                    // the redraw at the end of the locked block.
                    ImMessage msg = mChatGroupAdapter.getItem(guid);
                    if (msg == null) return;
                    // Applies the broadcast status as the message flag, then regenerates its base
                    // messages so the bubble reflects it.
                    msg.setFlag(status);
                    msg.clearBaseMessages();
                    msg.genBaseMessages();

                }
                if ("com.telvanex.main.action.FILE_REQUEST_SUCCESS".equals(action)) {
                    // File results are keyed by the "filename" extra, and the adapter marks the
                    // matching attachment as done or failed.
                    String fileId = intent.getStringExtra("filename");
                    mChatGroupAdapter.setSuccessAttach(fileId);
                } else if ("com.telvanex.main.action.FILE_REQUEST_ERROR".equals(action)) {
                    String fileId = intent.getStringExtra("filename");
                    mChatGroupAdapter.setErrorAttach(fileId);
                } else if ("com.telvanex.main.action.ACTION_MODIFY_GROUP_NAME".equals(action)) {
                    String groupName = intent.getStringExtra("key_discuss_group_name_modify");
                    // Empty names are ignored; otherwise setTitle lays out the new name, without
                    // changing the stored group record.
                    if (!TextUtils.isEmpty(groupName)) {
                        setTitle(groupName);
                    }
                } else {
                    // Reached by every action not matched in this chain, including new messages,
                    // found status changes, deletes and group edits, so one redraw covers them.
                    mChatGroupAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists the nine actions mReceiver handles; an action added there also has to be added
        // here. The same receiver instance is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.telvanex.main.action.NEW_CHAT_MESSAGE");
        filter.addAction("com.telvanex.main.action.CHATRECORD_DELETE");
        filter.addAction("com.telvanex.main.action.CHATGROUP_CHANGED");
        filter.addAction("com.telvanex.main.action.ACTION_MODIFY_GROUP_NAME");
        filter.addAction("com.telvanex.main.action.SEND_MSG_STATUS_CHANGE");
        filter.addAction("com.telvanex.main.action.FILE_REQUEST_SUCCESS");
        filter.addAction("com.telvanex.main.action.FILE_REQUEST_ERROR");
        filter.addAction("com.telvanex.main.action.GROUP_CHAT_MSG");
        filter.addAction("com.telvanex.main.action.ACTION_DELETE_GROUP");
        Utils.registerReceiver(getActivity(), mReceiver, filter);
    }

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the group is not yet known, all groups are loaded from the database once; if it is
        // still missing, the activity finishes and initData never runs.
        super.initView(inflater, container, savedInstanceState);
        this.inflater = inflater;
        item = ChatGroupManager.getInstance(getActivity()).getGroup(chatID);
        if (item == null) {
            ChatGroupManager.getInstance(getActivity()).loadFromDB(SQLiteManager.getInstance(getActivity()));
            item = ChatGroupManager.getInstance(getActivity()).getGroup(chatID);
            if (item == null) {
                LogHelper.d(TAG, " GroupItem item is null");
                getActivity().finish();
                return;
            }
        }
        isDefaultGroup = "defaultgroup".equals(item.getGroupClass());
        // The title width is fixed at 150dp before setTitle measures text against it.
        btnTitle.setWidth((int) Utils.dipToPx(getActivity(), 150.0F));
        btnTitle.setGravity(Gravity.CENTER);
        // "circlegroup" groups get the circle menu set; every other class gets the group menu set.
        if (item != null && "circlegroup".equals(item.getGroupClass())) {
            menuVFAdapter = new MenuVFAdapter(getActivity(), MenuUtils.getIMCircleMenus());
        } else {
            menuVFAdapter = new MenuVFAdapter(getActivity(), MenuUtils.getIMGroupMenus());
        }
        // Counts pages of type-1 messages for this chat. With no pages, pull-to-refresh is off;
        // load-more is always off, so older history comes only through onRefresh.
        mPageCount = SQLiteManager.getInstance(getActivity()).getPageCount(ImMessageDao.class, "msg_bareid=? and msg_type=1", new String[]{chatID});
        lvChatRecord.setXListViewListener(this);
        if (mPageCount == 0) {
            lvChatRecord.setPullRefreshEnable(false);
        } else {
            lvChatRecord.setPullRefreshEnable(true);
        }
        lvChatRecord.setPullLoadEnable(false);
        initData();
    }

    private void initData() {
        if (item == null) {
            ChatGroupManager.getInstance(getActivity()).searchGroup(MainService.getService(), chatID);
            item = ChatGroupManager.getInstance(getActivity()).getGroup(chatID);
        }
        // Built from the component and fragment arguments, the same ones passed to setAppId when
        // opening group details.
        mChatGroupAdapter = new ChatGroupAdapter(getActivity(), getComponent(), getArguments());
        // Loads page 0 only; later pages are prepended by onRefresh.
        mChatGroupAdapter.addAll(ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()), 0, chatID, 1));
        mChatGroupAdapter.refrenshBaseMessages();
        lvChatRecord.setAdapter(mChatGroupAdapter);
        lvChatRecord.setRefreshTime(WeUtils.getStringDateTime(new Date()));
        // Long presses open the copy/forward dialog in onLongClick; plain clicks on adapter views
        // offer a resend, with the view tag holding the list index.
        mChatGroupAdapter.setOnLongClickListener(this);
        mChatGroupAdapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMsgAgain(v);
            }
        });
        // Touching the input hides the emoji and menu panels and jumps to the bottom. Returning
        // false lets the text field still take focus and place the cursor.
        etxContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emoView != null) {
                    emoView.setVisibility(View.GONE);
                    etxContent.requestFocus();
                }
                if (menuView != null)
                    menuView.setVisibility(View.GONE);
                if (mChatGroupAdapter.getCount() > 0) {
                    lvChatRecord.setSelection(mChatGroupAdapter.getCount());
                }
                return false;
            }
        });

        // A null title makes setTitle use the group's stored name.
        setTitle(null);
        if (mChatGroupAdapter.getCount() > 0) {
            lvChatRecord.setSelection(mChatGroupAdapter.getCount());
        }
    }

    /**
     * An empty title falls back to item's name. Non-default groups ellipsize the name to fit
     * beside the suffix, e.g. number 12 gives " (12)" and "Sales (12)". Default groups instead add
     * the official-group icon through an image span.
     */
    private void setTitle(final String title) {
        final String groupNum = String.format(" (%s)", item.getGroupNumber());
        // A zero width means the button is not laid out yet, so the text is built in the next
        // pre-draw pass, when the width is known for ellipsizing.
        if (btnTitle.getWidth() == 0) {
            ViewTreeObserver viewTreeObserver = btnTitle.getViewTreeObserver();
            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (TextUtils.isEmpty(title)) {
                        if (isDefaultGroup) {
                            CharSequence charSequence = WeUtils.setImagSpanTextString(btnTitle, item.getGroupName(), " ", R.drawable.group_official);
                            btnTitle.setText(charSequence);
                        } else {
                            CharSequence charSequence = WeUtils.setEllipsizeString(btnTitle, item.getGroupName(), groupNum);
                            btnTitle.setText(String.format("%s%s", charSequence, groupNum));
                        }
                    } else {
                        if (isDefaultGroup) {
                            CharSequence charSequence = WeUtils.setImagSpanTextString(btnTitle, title, " ", R.drawable.group_official);
                            btnTitle.setText(charSequence);
                        } else {
                            CharSequence charSequence = WeUtils.setEllipsizeString(btnTitle, title, groupNum);
                            btnTitle.setText(String.format("%s%s", charSequence, groupNum));
                        }
                    }
                    // Removing the listener makes the deferred layout run once; returning true
                    // lets that draw go ahead.
                    btnTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                }
            });
        } else {
            if (TextUtils.isEmpty(title)) {
                if (isDefaultGroup) {
                    CharSequence charSequence = WeUtils.setImagSpanTextString(btnTitle, item.getGroupName(), " ", R.drawable.group_official);
                    btnTitle.setText(charSequence);
                } else {
                    CharSequence charSequence = WeUtils.setEllipsizeString(btnTitle, item.getGroupName(), groupNum);
                    btnTitle.setText(String.format("%s%s", charSequence, groupNum));
                }
            } else {
                if (isDefaultGroup) {
                    CharSequence charSequence = WeUtils.setImagSpanTextString(btnTitle, title, " ", R.drawable.group_official);
                    btnTitle.setText(charSequence);
                } else {
                    CharSequence charSequence = WeUtils.setEllipsizeString(btnTitle, title, groupNum);
                    btnTitle.setText(String.format("%s%s", charSequence, groupNum));
                }

            }
        }
    }

    /**
     * Without a network only a toast is shown. Otherwise the clicked view's tag is parsed as the
     * list index (-1 if unparsable), and a dialog asks before resending.
     */
    private void sendMsgAgain(View v) {
        if (!Utils.hasNetwork(v.getContext())) {
            MainService.toast(getString(R.string.txt_current_no_network));
        } else {
            final int index = Utils.tryParse(v.getTag().toString(), -1);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.txt_try_message_upload));
            builder.setMessage(getString(R.string.txt_if_try_messgae_upload));
            // The positive button carries the cancel label and only dismisses; the negative button
            // carries the retry label and resends.
            builder.setPositiveButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.txt_try_send_upload), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The resend runs only while the index is still below the list size, since the
                    // list may have shrunk after the dialog opened.
                    if (mChatGroupAdapter.getCount() > index) {
                        // Resolves the entry's guid, then fetches the ImMessage with that guid,
                        // which is what ChatMessageManager sends.
                        final ImMessage msg =  mChatGroupAdapter.getItem(mChatGroupAdapter.getItem(index).getGuid());
                        ChatMessageManager.sendMessage(
                                msg,
                                null,
                                getActivity(),
                                MainService.getService(),
                                new IMessageCallback.Stub() {
                                    @Override
                                    public void onSuccess() throws RemoteException {
                                        // UI changes are posted with runOnUiThread, while the
                                        // database save runs on the callback's own thread.
                                        msg.setFlag("0");
                                        ChatMessageManager.remove(msg.getGuid());
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                msg.clearBaseMessages();
                                                msg.genBaseMessages();
                                                mChatGroupAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        SQLiteManager.getInstance(getActivity()).save(ImMessageDao.class, msg);
                                    }

                                    @Override
                                    public void onFailure() throws RemoteException {
                                        // The failed state is set on both the sent object and the
                                        // list entry with the same guid, so the bubble updates
                                        // even if the list holds a different instance.
                                        msg.setFlag("4");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ImMessage im = mChatGroupAdapter.getItem(msg.getGuid());
                                                if (im != null) {
                                                    im.setFlag("4");
                                                    im.clearBaseMessages();
                                                    im.genBaseMessages();
                                                }
                                                mChatGroupAdapter.notifyDataSetChanged();
                                            }
                                        });
                                        SQLiteManager.getInstance(getActivity()).save(ImMessageDao.class, msg);
                                    }
                                });
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void sendChatMessage(final String s) {
        super.sendChatMessage(s);
        if (!WeUtils.isEmptyOrNull(s.trim())) {
            final ImMessage cm = new ImMessage();
            Date d = new Date();
            cm.setMsgType(1);
            // The stored text is the string form of what tParser.addSpansSns returns for the raw
            // input.
            cm.setMsgText(tParser.addSpansSns(s).toString());
            cm.setFlag("0");
            cm.setMsgTime(d.getTime());
            cm.setFrom(mBareID);
            cm.setMsgBareId(chatID);
            cm.setFromName(AppManager.getInstance(getActivity()).getStaffFull().getNickName());
            cm.setSelf(ImMessage.TYPE_SELF);
            mChatGroupAdapter.add(cm);
            synchronized (locker) {
                mChatGroupAdapter.notifyDataSetChanged();
            }
            // Updates this group's popup entry with the new message, under the group's name.
            pm.messageToPopup(cm, item.getGroupName());
            ThreadPoolHelper.getInstance().execInCached(new Runnable() {
                @Override
                public void run() {
                    ChatMessageManager.sendMessage(cm, null, getActivity(), MainService.getService(), new IMessageCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            cm.setFlag("0");
                            ChatMessageManager.remove(cm.getGuid());
                            // After a successful send, the raw text is scanned for file tokens:
                            // braces around square or round brackets holding 32 non-space
                            // characters, a dot and a 3–5 character extension. Group 1 is that
                            // name.ext.
                            Pattern p = Pattern.compile("\\{[\\[\\(](\\S{32}\\.[\\S]{3,5})[\\]\\)]\\}");
                            Matcher m = p.matcher(s);
                            while (m.find()) {
                                String filename = m.group(1);
                                // For each token, a GET stream-initiation IQ goes to the user's
                                // own JID for that file, with auto and ranged set and a random
                                // session id.
                                StreamInitiation si = new StreamInitiation();
                                si.setTo(AppManager.getInstance(getActivity()).getJid());
                                si.setType(IQ.Type.GET);
                                File file = new File(filename, 0L);
                                file.setAuto("auto");
                                file.setRanged(true);
                                si.setFile(file);
                                si.setSesssionID(String.valueOf(new Random().nextInt()));
                                MainService.getService().sendPacket(si);
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mChatGroupAdapter.notifyDataSetChanged();
                                }
                            });
                            // The message is saved after the redraw is posted, with the success
                            // flag already set.
                            SQLiteManager.getInstance(getActivity()).save(ImMessageDao.class, cm);
                        }

                        @Override
                        public void onFailure() throws RemoteException {
                            cm.setFlag("4");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ImMessage im = mChatGroupAdapter.getItem(cm.getGuid());
                                    if (im != null) {
                                        im.setFlag("4");
                                        im.clearBaseMessages();
                                        im.genBaseMessages();
                                    }
                                    mChatGroupAdapter.notifyDataSetChanged();
                                }
                            });
                            SQLiteManager.getInstance(getActivity()).save(ImMessageDao.class, cm);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter added here is removed in back. The unread count is then reset to 0 and saved
        // before the base class's isSendMessage runs.
        pm.addFilter(new Popup(chatID, Popup.getType(ChatGroupPopup.class)));
        Popup pop = pm.findPopup(chatID, Popup.getType(ChatGroupPopup.class));
        if (pop != null) {
            pop.setNum(0);
            pm.notifyDataSetChanged();
            SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
        }
        isSendMessage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; it goes through the activity, since the
        // receiver was registered with it.
        getActivity().unregisterReceiver(mReceiver);
    }

    @Override
    public void onRefresh() {
        // Pages are zero-based and page 0 came from initData. Example: with 3 pages, pulls load
        // pages 1 and 2; later pulls only update the refresh time.
        if (mCurrentPage < mPageCount - 1) {
            mCurrentPage += 1;
            List<ImMessage> list = ImMessageDao.queryPaged(SQLiteManager.getInstance(getActivity()), mCurrentPage, chatID, 1);
            // Older messages are prepended; selecting position list.size() keeps the message that
            // was on top in view instead of jumping to the new top.
            mChatGroupAdapter.addAll(0, list);
            mChatGroupAdapter.notifyDataSetChanged();
            lvChatRecord.setSelection(list.size());
        }
        lvChatRecord.setRefreshTime(WeUtils.getStringDateTime(new Date()));
        // Always called, even when no page was loaded, so the refresh indicator stops.
        lvChatRecord.stopRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public boolean onLongClick(View v) {
        // The adapter tags bubbles with their BaseMessage; a null tag opens nothing. Returning
        // true consumes the press, so no click follows.
        BaseMessage baseMessage = (BaseMessage) v.getTag();
        if (baseMessage != null) {
            DialogCopyAndForward dialogCopy = new DialogCopyAndForward(getActivity(), baseMessage, item.getGroupName());
            AlertDialog dialog = dialogCopy.create();
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
        return true;
    }

    @Override
    public void btnUnreadMsgClick(View v) {
        super.btnUnreadMsgClick(v);
        if (mChatGroupAdapter.getCount() > 0) {
            lvChatRecord.setSelection(mChatGroupAdapter.getCount());
        }
    }

    @Override
    protected void back() {
        super.back();
        pm.removeFilter(new Popup(chatID, Popup.getType(ChatGroupPopup.class)));
        Popup pop = pm.findPopup(chatID, Popup.getType(ChatGroupPopup.class));
        BaseMessage lastMsgs = null;
        if (mChatGroupAdapter != null)
            lastMsgs = mChatGroupAdapter.getItem(mChatGroupAdapter.getCount() - 1);
        if (etxContent.getText().toString().trim().equals("")) {

            if (pop != null) {

                if (lastMsgs != null) pop.setContentText(lastMsgs.getFromName() + ":" + lastMsgs.getMsgText());
                pop.setNum(0);
                SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
            }
            pm.checkGroupsPopup();
            pm.notifyDataSetChanged();
        } else {
            if (pop != null) {
                TextView tt = new TextView(getActivity());
                tt.setText(getString(R.string.txt_chat_draft));
                tt.setTextColor(getActivity().getResources().getColor(R.color.cff0000));
                // Only the label's text is concatenated, so the preview is plain text: label
                // followed by the draft.
                pop.setContentText(tt.getText() + etxContent.getText().toString());
                pop.setNum(0);
                SQLiteManager.getInstance(getActivity()).save(PopupDao.class, pop);
            }
            // Both branches reset the unread count, save the popup, then run checkGroupsPopup and
            // notify the popup manager.
            pm.checkGroupsPopup();
            pm.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The menu button opens the group detail screen for chat_id, with the app id attached
        // through WeUtils.setAppId.
        if (btnMenu == v) {
            Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("chat_id", chatID);
            intent.putExtras(bundle);
            startActivity(WeUtils.setAppId(intent, getComponent(), getArguments()));
        }
    }
}
