/*
 * Processes friend-relationship packets from another account: a request, an acceptance, a
 * rejection or a removal. Each packet is deduplicated by its normalised id, the sender's staff
 * record is taken from the local cache or fetched, and excFriendResult then acts on the result
 * type. A request goes to the validation message manager and may raise a notification, a sound and
 * a vibration. An acceptance adds a roster contact and a rejection shows a toast; both write
 * status 2 to the sender's validation rows. A removal deletes the contact, its messages and its
 * chat popup.
 */
package com.telvanex.main.listener.packet;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.RemoteException;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.extension.employee.friend.FriendResult;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.activity.msgcenter.ValidMessageActivity;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.im.ImMessageDao;
import com.telvanex.main.data.dao.im.ImReceivedMessageDao;
import com.telvanex.main.data.dao.im.ImWeContactDao;
import com.telvanex.main.data.dao.msgcenter.ValidMessageDao;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.listener.ICallBackListener;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.VaildMessageManager;
import com.telvanex.main.manager.WeNotificationManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.popup.ChatPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;

import java.util.Date;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 和微信加好友一样,
 * 建立好友关系分为2步,
 * 1.A对B发送加好友请求
 * 2.B同意A的加好友请求
 */
public class FriendMessageListener extends WePacketListener {

    @Override
    public void process(final Packet packet) {

        // The repeat check runs before the extension check, but the id is recorded only once the
        // packet is confirmed to carry a FriendResult, so unrelated packets leave no record.
        String packetId = WeUtils.dealRepeatMsgId(packet.getPacketID());
        if (WeUtils.isMsgRepeat(packetId)) return;

        PacketExtension pe = packet.getExtension("friend", "http://im.fafacn.com/namespace/employee");
        if (pe == null || !(pe instanceof FriendResult)) {
            return;
        }

        SQLiteManager.getInstance(WeApp.get()).save(ImReceivedMessageDao.class, packetId);

        final String fromBareId = StringUtils.parseBareAddress(packet.getFrom());

        StaffFull staff = (StaffFull) SQLiteManager
                .getInstance(WeApp.get())
                .querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{fromBareId});

        if (staff == null) {
            WeUtils.getStaffFull(fromBareId, new LoadStaffFullListener() {

                @Override
                public void onSuccess(StaffFull staffFull) {
                    excFriendResult(packet, staffFull, fromBareId);
                }

                @Override
                public void onError() {
                    // When the fetch fails, a fallback record is built whose jid and nickname are
                    // both the sender's bare address, so later text shows that address instead of
                    // a name.
                    StaffFull staffFull = new StaffFull();
                    staffFull.setFafaJid(fromBareId);
                    staffFull.setNickName(fromBareId);
                    excFriendResult(packet, staffFull, fromBareId);
                }
            });
        } else {
            excFriendResult(packet, staff, fromBareId);
        }

    }

    /**
     * 处理好友关系
     */
    private void excFriendResult(final Packet packet, final StaffFull staffFull, final String fromBareId) {
        // The extension is read again from the packet and cast, relying on the type check already
        // made in process.
        PacketExtension pe = packet.getExtension("friend", "http://im.fafacn.com/namespace/employee");
        FriendResult result = (FriendResult) pe;
        if (result.getAction() == FriendResult.ResultType.REQUEST) {

            VaildMessageManager.receiveFriendRequest(staffFull, new ICallBackListener() {

                @Override
                public void onFinish() {
                    // 发送通知
                    String content = WeApp.get().getString(R.string.txt_receive_add_friend, staffFull.getNickName());

                    AppManager.getInstance(WeApp.get());
                    // Nothing is announced unless message notices are enabled. The system
                    // notification, which opens the validation message screen, is posted only
                    // while the app is in the background.
                    if (AppManager.getLoginSettings().isMsgNoticePrompt()) {
                        if (WeUtils.isAppBg(WeApp.get())) {
                            WeNotificationManager.getInstace(WeApp.get()).notifyMsg(WeApp.get().getString(R.string.add_friend_request), content, ValidMessageActivity.class.getName());
                        }
                        // The packet must be a Message here, because it is cast for the delay
                        // check. Sound and vibration play for a message with no delay stamp. Among
                        // delayed messages only the first plays them: it sets mDelayNotify, so
                        // later delayed messages fail both tests.
                        Date delay = WeUtils.getDelayDate((Message) packet);
                        if (delay == null || !AppManager.mDelayNotify) {
                            AppManager.mDelayNotify = true;

                            if (AppManager.getLoginSettings().isVoicePrompt()) {
                                AudioManager audioManager = (AudioManager) WeApp.get().getSystemService(Context.AUDIO_SERVICE);
                                int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                                // The sound is skipped when the music stream volume is 0.
                                if (current > 0) {
                                    WeApp.ring(R.raw.new_msg);
                                }
                            }

                            if (AppManager.getLoginSettings().isVibratorPrompt()) {
                                WeUtils.vibrator(0, 500, false);
                            }
                        }
                    }
                }
            });

        } else {
            SQLiteManager sqLiteManager = SQLiteManager.getInstance(WeApp.get());
            if (result.getAction() == FriendResult.ResultType.AGREE) {
                onAgreeAddFriend(staffFull);

                String bareId = StringUtils.parseBareAddress(staffFull.getFafaJid());
                // Status 2 is written to every validation row from this sender, both after an
                // acceptance and after a rejection.
                ValidMessageDao.updateStatus(sqLiteManager, 2, "from_id=?", new String[]{bareId});

            } else if (result.getAction() == FriendResult.ResultType.REJECT) {
                // 对方拒绝加自己为好友
                onRejectAddFriend(staffFull);

                String bareId = StringUtils.parseBareAddress(staffFull.getFafaJid());
                ValidMessageDao.updateStatus(sqLiteManager, 2, "from_id=?", new String[]{bareId});

            } else if (result.getAction() == FriendResult.ResultType.DELETE) {
                // The steps run in this order: roster entry, in-memory contacts, change broadcast,
                // stored contact row, stored messages, chat popup. A RemoteException from the
                // roster removal skips every later step and is only printed.
                try {
                    MainService.getService().removeRosterEntry(fromBareId);
                    WeContactsManager.getInstance(WeApp.get()).remove(fromBareId);
                    WeUtils.sendBroadcast(new Intent("com.telvanex.main.action.CONTACT_CHANGED"));

                    sqLiteManager.delete(ImWeContactDao.class, "bareid=?", new String[]{fromBareId});
                    // Contact rows are keyed by bareid and messages by msg_bareid. The staff jid
                    // equals fromBareId both for cached records, which are looked up by it, and
                    // for the fallback record.
                    sqLiteManager.delete(ImMessageDao.class, "msg_bareid=?", new String[]{staffFull.getFafaJid()});

                    PopupManager pm = PopupManager.getInstance(WeApp.get());
                    Popup pop = pm.findPopup(staffFull.getFafaJid(), Popup.getType(ChatPopup.class));
                    if (pop != null) {
                        pm.delPopup(pop);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 同意加好友请求
     */
    private void onAgreeAddFriend(StaffFull staff) {
        // Creates a roster entry for the staff member with their nickname and the localized friend
        // group name; when the service returns no contact, nothing else happens.
        try {
            WeContact c = MainService
                    .getService()
                    .createRosterEntry(staff.getFafaJid(), staff.getNickName(),
                            WeApp.get().getString(R.string.txt_friend_home), null);

            if (c != null) {

                // When a contact is returned, it is added in memory and reflashWeContactStatus is
                // called with the service and the own bare address. Two broadcasts then announce
                // the contact change and the new friend's jid under key_bareid, and the contact
                // row is saved last.
                WeContactsManager.getInstance(WeApp.get()).add(c);

                WeContactsManager.getInstance(WeApp.get()).reflashWeContactStatus(
                        MainService.getService(),
                        AppManager.getInstance(WeApp.get()).getBareAddress());

                WeApp.get().sendBroadcast(new Intent("com.telvanex.main.action.CONTACT_CHANGED"));
                Intent intent = new Intent();
                intent.setAction("com.telvanex.main.ACTION_AGREE_ADD_FRIEND");
                intent.putExtra("key_bareid", staff.getFafaJid());
                WeApp.get().sendBroadcast(intent);
                SQLiteManager.getInstance(WeApp.get()).save(ImWeContactDao.class, c);
            }

        } catch (RemoteException e) {
            // A RemoteException from the service ends the whole sequence after its trace is
            // printed.
            e.printStackTrace();
        }
    }

    /**
     * 拒绝加好友请求
     */
    private void onRejectAddFriend(StaffFull staff) {
        // The localized tip is a format pattern filled with the other user's nickname, which for a
        // fallback record is the bare address.
        String tip = WeApp.get().getString(R.string.tip_reject_add_friend);
        MainService.toast(String.format(tip, staff.getNickName()));
    }
}
