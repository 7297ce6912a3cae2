/*
 * Builds and posts the app's status-bar notifications through one lazily created shared instance.
 * The notifications cover connection state, business events, service-account messages, chat
 * messages and plain alerts that open an activity by class name. The business, service-account,
 * chat and class-name paths all post under ID_NOTIFICATION_NEW_MESSAGE and cancel it first, so
 * each new notification replaces the last. The business, service-account and chat paths do not
 * open their target activity directly: they put it as the "intent" extra of a broadcast to
 * NotificationClickReceiver. Chat messages build up in a per-sender map until clearNotifyMessage
 * empties it, and once more than one sender is waiting the text switches to a summary.
 */
package com.telvanex.main.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.core.xmpp.extension.microapp.Item;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Function;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.im.chat.ChatGroupActivity;
import com.telvanex.main.activity.im.chat.ChatSingleActivity;
import com.telvanex.main.activity.im.microaccount.MicroMessageActivity;
import com.telvanex.main.activity.sns.WexinConvDetailActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.sns.SnsManager;
import com.telvanex.main.receiver.NotificationClickReceiver;
import com.telvanex.main.xmppex.ImMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class WeNotificationManager {

    private static WeNotificationManager instance;

    /**
     * Only the context from the first call is kept, for as long as the instance lives; later calls
     * ignore their argument. The second null test inside the lock stops two threads that both saw
     * null from each building an instance.
     */
    public static WeNotificationManager getInstace(Context context) {
        if (instance == null) {
            synchronized (WeNotificationManager.class) {
                if (instance == null) {
                    instance = new WeNotificationManager(context);
                }
            }
        }

        return instance;
    }

    private boolean isAndroidMsgSended;
    private NotificationManager mNotificationManager;
    private Context mContext;
    /**
     * Holds whichever pending intent was built last, and every notify path overwrites it. The
     * broadcasts all target the same receiver with request code 0 and FLAG_UPDATE_CURRENT, so each
     * new one refreshes the extras of the existing pending intent instead of adding another.
     */
    private PendingIntent mPendingIntent;
    /**
     * Keyed by the message's bare id, and each list holds every chat message notified from that
     * sender since the last clear. The number of keys, not the number of messages, decides between
     * a single-chat notification and a summary.
     */
    private Map<String, List<ImMessage>> mNotifyMessages;

    private WeNotificationManager(Context context) {
        mContext = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMessages = new ConcurrentHashMap<String, List<ImMessage>>();
    }

    public static final int ID_NOTIFICATION_CONNECTION = 1;
    public static final int ID_NOTIFICATION_NEW_MESSAGE = 2;

    public static final int TYPE_ONLINE = 0;        //连接状态为"在线"
    public static final int TYPE_DUPLE_LOGIN = 1;   //连接状态为"多端登录"
    public static final int TYPE_LOGIN_TIMEOUT = 2; //连接状态为"登录过期"
    public static final int TYPE_OFFLINE = 9;       //连接状态为"离线"

    /**
     * Builds but does not post the connection notification; the caller passes it to notify(int,
     * Notification). Tapping it opens the app through PendingIntent.getActivity.
     */
    public Notification getNotification(int type) {
        Notification notification = new Notification();
        notification.defaults = Notification.DEFAULT_LIGHTS;
        // FLAG_ONGOING_EVENT and FLAG_NO_CLEAR keep it in the shade through a clear-all, so it has
        // to be removed with cancelNotification.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_NO_CLEAR;

        Intent i = WeUtils.getOpenAppIntent();

        mPendingIntent = PendingIntent.getActivity(mContext, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
        String message = "";

        notification.setLatestEventInfo(mContext, "Telvanex", message, mPendingIntent);
        return notification;
    }

    public void cancelNotification(int notifyId) {
        mNotificationManager.cancel(notifyId);
    }

    /**
     * Removes only the shared new-message notification. The connection notification (id 1) stays,
     * and the per-sender chat map keeps its counts until clearNotifyMessage is called.
     */
    public void cancelAllNotify() {
        mNotificationManager.cancel(ID_NOTIFICATION_NEW_MESSAGE);
    }

    public void clearNotifyMessage(){
        mNotifyMessages.clear();
    }

    /**
     * Cancels before posting, so any notification already shown under this id is removed and the
     * new one goes up fresh rather than being updated in place.
     */
    public void notify(int id, Notification notification) {
        mNotificationManager.cancel(id);
        mNotificationManager.notify(id, notification);
    }

    /**
     * Picks the title and text from the message caption. Captions it does not recognise get the
     * generic message title and empty text. Only "trend-reply" changes where a tap leads: it opens
     * the conversation detail activity and stores the conversation id in SnsManager under
     * "key_conv_or_conv_id".
     */
    public void notify(BusinessMessage bm) {
        Intent intent = WeUtils.getOpenAppIntent();
        String contentTitle, contentText = "";
        if ("atme".equals(bm.getCaption())) {
            contentTitle = "提到我的";
        } else if ("trend-reply".equals(bm.getCaption())) {
            contentTitle = "评论";
            contentText = Html.fromHtml(bm.getBody()).toString();
            intent = new Intent(mContext, WexinConvDetailActivity.class);
            SnsManager.getInstance(mContext).put("key_conv_or_conv_id", bm.getConvId());
        } else if ("enterprise_joinapply".equals(bm.getCaption())) {
            contentTitle = WeApp.get().getResources().getString(R.string.txt_has_new_my_task);
        } else if (bm.getCaption().equals("WF_FORM")) {
            contentTitle = WeApp.get().getResources().getString(R.string.txt_has_new_my_task);
        } else if ("appcompile".equals(bm.getCaption())) {
            // The body is parsed as JSON, and the fields read are appname, version, iosversion,
            // androidcode and ioscode. For example, version "1.2", an empty iosversion and
            // androidcode "success" give the Android-success title and the text "appname(1.2)".
            JSONObject data = Utils.tryParse(bm.getBody());
            String appname = data.optString("appname");
            String androidversion = data.optString("version");
            String iosversion = data.optString("iosversion");
            String androidcode = data.optString("androidcode");
            String ioscode = data.optString("ioscode");
            // The Android branch needs the iOS version to be empty, so when both versions are
            // present the iOS branch wins. When neither is present, the generic title is used.
            if (!WeUtils.isEmptyOrNull(androidversion) && WeUtils.isEmptyOrNull(iosversion)) {
                if (androidcode.equals("success")) {
                    contentTitle = "Android编译成功";
                } else {
                    contentTitle = "Android编译失败";
                }
                contentText = appname + "(" + androidversion + ")";
            } else if (!WeUtils.isEmptyOrNull(iosversion)) {
                if (ioscode.equals("success")) {
                    contentTitle = "IOS编译成功";
                } else {
                    contentTitle = "IOS编译失败";
                }
                contentText = appname + "(" + iosversion + ")";
            } else {
                contentTitle = WeApp.get().getResources().getString(R.string.txt_msg);
            }
        } else {
            contentTitle = WeApp.get().getResources().getString(R.string.txt_msg);
        }
        // WeUtils.setAppId is applied to the real target, which then rides as an extra on a
        // broadcast to NotificationClickReceiver; the broadcast handles the tap.
        Intent clickIntent = new Intent(mContext, NotificationClickReceiver.class);
        clickIntent.putExtra("intent", WeUtils.setAppId(intent));

        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification(R.drawable.notify_logo, contentTitle, System.currentTimeMillis());
        notification.flags = Notification.DEFAULT_SOUND | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        // The LED is green and blinks 1000 ms on and 300 ms off. Every posting path below uses the
        // same pattern.
        notification.ledARGB = 0xff00ff00;
        notification.ledOffMS = 300;
        notification.ledOnMS = 1000;
        notification.setLatestEventInfo(mContext, contentTitle, contentText, mPendingIntent);
        // Cancelling before notifying replaces any earlier business, chat or service-account
        // notification, because all of them share this id.
        mNotificationManager.cancel(ID_NOTIFICATION_NEW_MESSAGE);
        mNotificationManager.notify(ID_NOTIFICATION_NEW_MESSAGE, notification);
    }

    /**
     * 服务号消息
     */

    public void notify(ImMessage im) {
        FafaMsg fm = (FafaMsg) im.getExtendElement();
        String contentTitle = fm.getSenderName();
        String contentText = "";
        if (AppManager.getInstance(WeApp.get()).getLoginSettings().isMsgDetailPrompt()) {
            if ("PICTURE".equals(fm.getType())) {
                contentText = fm.getPictureMsg().getHeadItem().getTitle();
            } else if ("TEXTPICTURE".equals(fm.getType())) {
                contentText = fm.getTextPictureMsg().getHeadItem().getTitle();
            } else {
                contentText = ((Item) fm.getTextMsg().getItems().get(0)).getTitle();
            }
        }

        Intent intent;
        MappManager mappManager = MappManager.getInstance(mContext);
        String mAppId;
        Function function;
        // Each && both assigns and tests, so mAppId and function are set only when the earlier
        // checks pass. If the portal app has a "telvanex_system_publicmsglist" function, a tap
        // opens BaseActivity in FUNCTION mode with the app and function ids, and the sender's bare
        // id is handed to that function through setParam. Otherwise a tap opens
        // MicroMessageActivity with chat_id.
        if (mappManager.getPortalMapp() != null && (mAppId = mappManager.getPortalMapp().getAppId()) != null && (function = mappManager.getFunction(mAppId, "telvanex_system_publicmsglist")) != null) {
            intent = new Intent(mContext, BaseActivity.class);
            intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
            Bundle data = new Bundle();
            data.putString("__KEY__APPID__", mAppId);
            data.putString("__KEY__FUNID__", function.getFunctionid());
            intent.putExtra("__KEY__DATA__", data);
            Bundle pm = new Bundle();
            pm.putString("micro_id", im.getMsgBareId());
            mappManager.setParam(mAppId, function.getFunctionid(), pm);
        } else {
            intent = new Intent(mContext, MicroMessageActivity.class);
            intent.putExtra("chat_id", im.getMsgBareId());
        }

        Intent clickIntent = new Intent(mContext, NotificationClickReceiver.class);
        clickIntent.putExtra("intent", intent);
        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.notify_logo, contentTitle, System.currentTimeMillis());
        notification.flags = Notification.DEFAULT_SOUND | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = 0xff00ff00;
        notification.ledOffMS = 300;
        notification.ledOnMS = 1000;
        notification.setLatestEventInfo(mContext, String.format("来自%s的服务号消息", contentTitle), contentText, mPendingIntent);
        mNotificationManager.cancel(ID_NOTIFICATION_NEW_MESSAGE);
        mNotificationManager.notify(ID_NOTIFICATION_NEW_MESSAGE, notification);
    }

    /**
     * 聊天消息
     */
    public void notifyChatImMessage(ImMessage chatMessage) {
        AppManager.getInstance(WeApp.get());
        List<ImMessage> list = mNotifyMessages.get(chatMessage.getMsgBareId());
        // The sender's list is created and stored the first time a message arrives from them, and
        // later messages are appended to it.
        if (list == null) {
            list = new ArrayList<ImMessage>();
            mNotifyMessages.put(chatMessage.getMsgBareId(), list);
        }
        list.add(chatMessage);
        Intent intent;
        // This counts distinct senders. Three messages from one sender still take the
        // single-conversation path.
        if (mNotifyMessages.size() > 1) {
            intent = WeUtils.getOpenAppIntent();
        } else {
            // A msgType of 0 marks a service-account message, which is routed the same way as in
            // notify(ImMessage). Every single-sender intent also gets chat_id below.
            if (chatMessage.getMsgType() == 0) {//服务号消息
                Function function;
                String mAppId;
                MappManager mappManager = MappManager.getInstance(mContext);
                if (mappManager.getPortalMapp() != null
                        && (mAppId = mappManager.getPortalMapp().getAppId()) != null
                        && (function = mappManager.getFunction(mAppId, "telvanex_system_publicmsglist")) != null) {
                    intent = new Intent(mContext, BaseActivity.class);
                    intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                    Bundle data = new Bundle();
                    data.putString("__KEY__APPID__", mAppId);
                    data.putString("__KEY__FUNID__", function.getFunctionid());
                    intent.putExtra("__KEY__DATA__", data);
                    Bundle pm = new Bundle();
                    pm.putString("micro_id", chatMessage.getMsgBareId());
                    mappManager.setParam(mAppId, function.getFunctionid(), pm);
                } else {
                    intent = new Intent(mContext, MicroMessageActivity.class);
                }
            } else if (!WeUtils.checkEmail(chatMessage.getMsgBareId())) {
                intent = new Intent(mContext, ChatGroupActivity.class);
            } else {
                intent = new Intent(mContext, ChatSingleActivity.class);

                intent.putExtra("chat_from", chatMessage.getFrom());
                intent.putExtra("chat_name", chatMessage.getFromName());
            }
            intent.putExtra("chat_id", chatMessage.getMsgBareId());
        }
        Intent clickIntent = new Intent(mContext, NotificationClickReceiver.class);
        clickIntent.putExtra("intent", WeUtils.setAppId(intent));

        mPendingIntent = PendingIntent.getBroadcast(mContext, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String contentTitle;
        String contentText;
        String tickerText;
        // For example, if sender A sent 2 messages and sender B sent 1, the map holds 2 keys and
        // count is 3. The ticker and the text then read "2 个联系人发来 3 条消息", under the title
        // "Telvanex".
        if (mNotifyMessages.size() > 1) {
            int count = 0;
            for (List<ImMessage> ls : mNotifyMessages.values()) {
                count += ls.size();
            }
            tickerText = String.format("%s 个联系人发来 %s 条消息", mNotifyMessages.size(), count);
            contentTitle = "Telvanex";
            contentText = tickerText;
        } else {
            if (chatMessage.getMsgType() == 0) {//服务号消息
                tickerText = "新消息";
                // The service-account name comes from the extension element's "sendername"
                // attribute, not from the message's from-name.
                String microName = chatMessage.getExtendElement().getAttribute("sendername");
                contentTitle = String.format("来自服务号[%s]的%s", microName, tickerText);
                contentText = WeUtils.messageToString(chatMessage.getMsgText(), mContext).toString();
            } else {
                if (!WeUtils.checkEmail(chatMessage.getMsgBareId())) {
                    tickerText = "新群消息";
                } else {
                    tickerText = "新消息";
                }
                contentTitle = String.format("来自%s的%s", chatMessage.getFromName(), tickerText);
                contentText = WeUtils.messageToString(chatMessage.getMsgText(), mContext).toString();
            }
        }

        Notification notification = new Notification(R.drawable.notify_logo, tickerText, System.currentTimeMillis());
        // With detail prompts turned off, only the text is blanked; the ticker and title stay.
        // That includes the summary count text.
        if (!AppManager.getInstance(WeApp.get()).getLoginSettings().isMsgDetailPrompt()) {
            contentText = "";
        }
        notification.setLatestEventInfo(mContext, contentTitle, contentText, mPendingIntent);
        notification.flags = Notification.DEFAULT_SOUND | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = 0xff00ff00;
        notification.ledOffMS = 300;
        notification.ledOnMS = 1000;
        mNotificationManager.cancel(ID_NOTIFICATION_NEW_MESSAGE);
        mNotificationManager.notify(ID_NOTIFICATION_NEW_MESSAGE, notification);
    }

    /**
     * Opens the named activity directly with PendingIntent.getActivity, with no receiver in
     * between. It shares the new-message id, so it replaces any pending chat notification.
     */
    public void notifyMsg(String title, String content, String className) {
        Intent intent = new Intent();

        intent.setClassName(mContext, className);

        mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new Notification(R.drawable.notify_logo, title, System.currentTimeMillis());
        notification.flags = Notification.DEFAULT_SOUND | Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledARGB = 0xff00ff00;
        notification.ledOffMS = 300;
        notification.ledOnMS = 1000;
        notification.setLatestEventInfo(mContext, title, content, mPendingIntent);
        mNotificationManager.cancel(ID_NOTIFICATION_NEW_MESSAGE);
        mNotificationManager.notify(ID_NOTIFICATION_NEW_MESSAGE, notification);
    }

}
