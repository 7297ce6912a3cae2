/*
 * Stores incoming chat messages, routes them, and resends messages whose earlier send failed.
 * addMessage saves each message, then hands live ones straight to the popups and to a
 * package-scoped broadcast, while it buffers offline ones. A runnable on a dedicated HandlerThread
 * flushes that buffer to the popups about a second after the last arrival, but only once the login
 * settings are null. sendFailMessage reloads failed messages into the static mFailMsgs and resends
 * each on a pooled thread through sendMessage. The callback then either clears the message's
 * failed state and resends its attachments, or marks it failed again, and saves it either way.
 */
package com.telvanex.main.manager.im;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.RemoteException;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.xmpp.IMessageCallback;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.extension.file.File;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;
import com.telvanex.core.xmpp.iq.group.GroupChatIQ;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.ImReceivedMessageDao;
import com.telvanex.main.listener.GetDataCallback;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

public class ChatMessageManager {

    private List<ImMessage> prepareMsgList; // 准备要发送的消息
    private GetDataCallback listener;

    private static ChatMessageManager sChatMessageManager = null;


    private List<ImMessage> mOfflineMessage;
    private Handler mHandler;
    private Context mContext;

    /**
     * Reloads the popups from the database before adding the buffered batch, then empties the
     * buffer and cancels any pending flush. With an empty buffer it does nothing and leaves a
     * scheduled flush in place.
     */
    public void insertOfflineMessage() {
        if (mOfflineMessage.size() != 0) {
            PopupManager pm = PopupManager.getInstance(mContext);
            pm.loadFromDB();
            pm.addPopupOffline(mOfflineMessage);
            pm.notifyDataSetChanged();
            mOfflineMessage.clear();
            mHandler.removeCallbacks(recv);
        }
    }

    /**
     * Flushes only when AppManager.getLoginSettings() returns null; otherwise it reposts itself
     * every second, so the batch waits for as long as settings are present.
     */
    private Runnable recv = new Runnable() {
        @Override
        public void run() {
            AppManager.getInstance(mContext);
            if (AppManager.getLoginSettings() == null) {
                insertOfflineMessage();
            } else {
                mHandler.removeCallbacks(this);
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    public int getOfflineMessageCount() {
        return mOfflineMessage.size();
    }

    private ChatMessageManager(Context context) {
        mContext = context;
        prepareMsgList = new ArrayList<ImMessage>();
        mOfflineMessage = new CopyOnWriteArrayList<ImMessage>();
        // The handler runs on its own started thread, so the delayed flushes never run on the
        // caller's thread.
        HandlerThread th = new HandlerThread("recv_offlinemsg");
        th.start();
        mHandler = new Handler(th.getLooper());
    }

    
    public static ChatMessageManager getInstance(Context context) {
    	if (sChatMessageManager == null) {
    		synchronized (ChatMessageManager.class) {
    			if (sChatMessageManager == null) {
    				sChatMessageManager = new ChatMessageManager(context);
    			}
    		}
    	}
    	return sChatMessageManager;
    }

    public void addMessage(ImMessage msg, boolean isgroup) {
        // Both writes happen before dispatch, so the message and its guid are stored whether it
        // goes to the popups now or waits in the offline buffer.
        SQLiteManager.getInstance(mContext).save(ImReceivedMessageDao.class, msg.getGuid());
        SQLiteManager.getInstance(mContext).save(ImMessageDao.class, msg);
        // FLAG_OFFLINE marks an offline message. Each one pushes the flush back by one second, so a
        // burst is handed to the popups once, about a second after the last message.
        if (ImMessage.FLAG_OFFLINE.equals(msg.getFlag())) {
            mOfflineMessage.add(msg);
            mHandler.removeCallbacks(recv);
            mHandler.postDelayed(recv, 1000);
        } else {
            PopupManager pm = PopupManager.getInstance(mContext);
            pm.messageToPopup(msg, null);
            pm.notifyDataSetChanged();
            Intent intent = new Intent("com.telvanex.main.action.NEW_CHAT_MESSAGE");
            // The broadcast is limited to this app's package and carries the message under its
            // class name as the extra key.
            intent.setPackage(mContext.getPackageName());
            intent.putExtra(ImMessage.class.getName(), msg);
            mContext.sendBroadcast(intent);
        }
    }

    // 聊天窗口类型
    public static final int TYPE_CHATWINDOW_SINGLE = 0;
    public static final int TYPE_CHATWINDOW_GROUP = 1;
    public static final int TYPE_CHATWINDOW_SNS = 2;
    public static final int TYPE_CHATWINDOW_MEET = 3;

    /** 发送失败的消息 **/
    public static List<ImMessage> mFailMsgs = null;

    public static void sendMessage(ImMessage cm, String chatId, final Context mContext, IWeCoreService service, IMessageCallback reveiver) {
        if (cm != null) {
            try {
                // A bare id containing "@" is sent as a one-to-one chat message, addressed to
                // chatId when that is non-empty and to the bare id otherwise. Any other id is sent
                // as a SET group chat IQ. Both carry the sender's name and the current time in
                // XEP-0082 UTC format.
                if (cm.getMsgBareId().indexOf("@") != -1) {// 单人消息
                    Message msg = new Message(WeUtils.isEmptyOrNull(chatId) ? cm.getMsgBareId()
                            : chatId, Message.Type.chat);
                    msg.setBody(cm.getMsgText());
                    msg.setNickName(cm.getFromName());
                    msg.setSendTime(WeUtils.XEP_0082_UTC_FORMAT.format(new Date()));
                    service.sendMessage(msg, reveiver);
                } else {
                    // 群聊消息
                    GroupChatIQ gms = new GroupChatIQ(cm.getMsgBareId(), cm.getMsgText());
                    gms.setNickName(cm.getFromName());
                    gms.setSendTime(WeUtils.XEP_0082_UTC_FORMAT.format(new Date()));
                    gms.setType(IQ.Type.SET);
                    service.sendMessage(gms, reveiver);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                if (reveiver != null) {
                    try {
                        reveiver.onFailure();
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    public static void sendFailMessage(final Context mContext, final IWeCoreService service) {
        // Each call replaces the shared list with a fresh copy of the rows whose flag is "4", the
        // value onFailure writes back, so messages that fail again are picked up on the next call.
        // The copy-on-write list lets remove run while the loop below walks its snapshot.
        mFailMsgs = new CopyOnWriteArrayList<ImMessage>();
        mFailMsgs.addAll((List<ImMessage>) SQLiteManager.getInstance(mContext).query(ImMessageDao.class, " flag=?", new String[]{"4"}));
        //执行发送任务
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                // One intent is reused, and each pass overwrites both extras to announce status
                // "3" for the message about to be resent.
                Intent intent = new Intent("com.telvanex.main.action.SEND_MSG_STATUS_CHANGE");
                for (final ImMessage chatMessage : mFailMsgs) {
                    intent.putExtra("SEND_MSG_STATUS", "3");
                    intent.putExtra("SEND_MSG_STATUS_GUID", chatMessage.getGuid());
                    mContext.sendBroadcast(intent);

                    ChatMessageManager.sendMessage(chatMessage, null, mContext, service, new IMessageCallback.Stub() {
                        @Override
                        public void onSuccess() throws RemoteException {
                            chatMessage.setFlag("0");
                            // 把消息中附件再重发
                            Pattern p = Pattern.compile("\\{[\\[\\(](\\S{32}\\.[\\S]{3,5})[\\]\\)]\\}");
                            Matcher m = p.matcher(chatMessage.getMsgText());
                            while (m.find()) {
                                String filename = m.group(1);
                                // Each match sends a GET stream initiation to the message's bare
                                // id, with a File built from the name and 0, marked auto and
                                // ranged, and a random session id.
                                StreamInitiation si = new StreamInitiation();
                                si.setTo(chatMessage.getMsgBareId());
                                si.setType(IQ.Type.GET);
                                File file = new File(filename, 0);
                                file.setAuto("auto");
                                file.setRanged(true);
                                si.setFile(file);
                                si.setSesssionID(String.valueOf(new Random().nextInt()));
                                service.sendPacket(si);
                            }
                            // The message leaves mFailMsgs before status "0" is announced and it
                            // is saved with flag "0".
                            remove(chatMessage.getGuid());
                            Intent intent = new Intent("com.telvanex.main.action.SEND_MSG_STATUS_CHANGE");
                            intent.putExtra("SEND_MSG_STATUS", "0");
                            intent.putExtra("SEND_MSG_STATUS_GUID", chatMessage.getGuid());
                            mContext.sendBroadcast(intent);
                            SQLiteManager.getInstance(mContext).save(ImMessageDao.class, chatMessage);
                        }

                        @Override
                        public void onFailure() throws RemoteException {
                            // Restores flag "4" and saves it, so the next sendFailMessage call
                            // retries the message.
                            chatMessage.setFlag("4");
                            Intent intent = new Intent("com.telvanex.main.action.SEND_MSG_STATUS_CHANGE");
                            intent.putExtra("SEND_MSG_STATUS", "4");
                            intent.putExtra("SEND_MSG_STATUS_GUID", chatMessage.getGuid());
                            mContext.sendBroadcast(intent);
                            SQLiteManager.getInstance(mContext).save(ImMessageDao.class, chatMessage);
                        }
                    });
                }
            }
        });
    }

    public static void remove(String guid) {
        if (mFailMsgs != null) {
            // Matches through a probe built from the guid alone, which relies on ImMessage
            // equality by guid. Does nothing before the first sendFailMessage or when the guid is
            // absent.
            ImMessage msg = new ImMessage(guid);
            int index = mFailMsgs.indexOf(msg);
            if (index != -1) {
                mFailMsgs.remove(index);
            }
        }
    }

    public GetDataCallback getListener() {
        return listener;
    }


    public void setListener(GetDataCallback listener) {
        this.listener = listener;
    }

    public void addPrepareMsg(ImMessage im) {
        prepareMsgList.add(im);
    }

    public List<ImMessage> getPrepareMsgList() {
        // Returns the live ArrayList, not a copy, so changes a caller makes alter the manager's
        // pending messages; no lock guards it.
        return prepareMsgList;
    }

    public void clearPrepareMsg() {
        prepareMsgList.clear();
    }


}
