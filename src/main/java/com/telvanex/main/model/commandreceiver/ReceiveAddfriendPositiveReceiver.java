/*
 * Accepts a friend request and then posts an automatic agreement chat message. Five string fields
 * travel through JSON and a Parcel in the same order, after the base class name. action sends an
 * AgreeFriendIQ of type SET to `to`. When the reply is an error-free IQ, the listener is told of
 * success, and sendAgreeMessage builds a self-sent IM message and queues it to the same address on
 * a cached thread pool.
 */
package com.telvanex.main.model.commandreceiver;

import android.os.Parcel;
import android.os.RemoteException;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.IMessageCallback;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.iq.employee.friend.AgreeFriendIQ;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.im.ChatMessageManager;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;
import com.telvanex.main.xmppex.ImMessage;

import java.util.Date;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddfriendPositiveReceiver extends CommandReceiver {

    /**
     * Address for both the agree IQ and the follow-up chat message.
     */
    private String to;

    private String bareAddress;

    private String remarkName;

    private String groupName;

    private String ename;

    public ReceiveAddfriendPositiveReceiver() {

    }

    public ReceiveAddfriendPositiveReceiver(final String json) {
        super(json);
    }

    public ReceiveAddfriendPositiveReceiver(String to, String bareAddress,
                                            String remarkName, String groupName, String ename) {
        super();
        this.to = to;
        this.bareAddress = bareAddress;
        this.remarkName = remarkName;
        this.groupName = groupName;
        this.ename = ename;
    }

    @Override
    public void getChildToJson(JSONObject jsonObj) throws JSONException {
        super.getChildToJson(jsonObj);
        jsonObj.put("to", to);
        jsonObj.put("bareAddress", bareAddress);
        jsonObj.put("remarkName", remarkName);
        jsonObj.put("groupName", groupName);
        jsonObj.put("ename", ename);
    }

    @Override
    public void parseChildJson(JSONObject jsonObj) {
        super.parseChildJson(jsonObj);
        // Missing keys become "" rather than null, whereas values restored from a Parcel can be
        // null.
        to = jsonObj.optString("to");
        bareAddress = jsonObj.optString("bareAddress");
        remarkName = jsonObj.optString("remarkName");
        groupName = jsonObj.optString("groupName");
        ename = jsonObj.optString("ename");
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // The field reads must stay in the same order as the writes in writeToParcel, after super
        // has consumed the class name.
        super.readFromParcel(in);
        to = in.readString();
        bareAddress = in.readString();
        remarkName = in.readString();
        groupName = in.readString();
        ename = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(to);
        dest.writeString(bareAddress);
        dest.writeString(remarkName);
        dest.writeString(groupName);
        dest.writeString(ename);
    }

    @Override
    public void action(final OnResponseListener onResponseListener) {
        // Without network only a toast is shown, and the listener is not called.
        if (Utils.hasNetwork(WeApp.get())) {

            if (MainService.getService() == null) {
                onResponseListener.onFailed();
            } else {
                try {
                    AgreeFriendIQ agreeFriendIQ = new AgreeFriendIQ();
                    agreeFriendIQ.setTo(to);
                    agreeFriendIQ.setType(IQ.Type.SET);
                    MainService.getService().sendPacketWithResponse(agreeFriendIQ, new IPacketReceiver.Stub() {

                        @Override
                        public void onRecivePacket(Packet packet) throws RemoteException {
                            // onSuccess runs before the agreement message is queued. No message is
                            // sent when the reply is missing or carries an error.
                            if (packet != null && packet instanceof IQ && ((IQ) packet).getError() == null) {
                                onResponseListener.onSuccess();
                                sendAgreeMessage(to);
                            } else {
                                onResponseListener.onFailed();
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // When the service call throws, the listener gets onFailed and no agreement
                    // message is sent.
                    e.printStackTrace();
                    onResponseListener.onFailed();
                }
            }
        } else {
            MainService.toast(R.string.txt_current_no_network);
        }
    }
    //发送已同意消息
    public void sendAgreeMessage(final String chatID) {
        // The logged-in staff record supplies the sender's JID and nickname, so it must be present
        // when this runs.
        StaffFull staffFull = AppManager
                .getInstance(WeApp.get()).getStaffFull();
        final ImMessage cm = new ImMessage();
        Date d = new Date();
        cm.setMsgText(WeApp.get().getResources().getString(R.string.msg_agree_add_friend));
        cm.setFlag("3");
        cm.setMsgTime(d.getTime());
        cm.setFrom(staffFull.getFafaJid());
        // The conversation key drops any resource part of the address, for example
        // "user@host/mobile" becomes "user@host", while sendMessage below still receives the full
        // chatID.
        cm.setMsgBareId(StringUtils.parseBareAddress(chatID));
        cm.setFromName(staffFull.getNickName());
        cm.setSelf(ImMessage.TYPE_SELF);
        cm.setMsgType(ImMessage.MSG_TYPE_IM);

        // The send happens off the calling thread. Both message callbacks are empty, so the
        // outcome of this message never reaches the original listener.
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {

                // The service is fetched again when the task runs, not when the message was built.
                ChatMessageManager.sendMessage(cm, chatID, WeApp.get(), MainService.getService(), new IMessageCallback.Stub() {
                    @Override
                    public void onSuccess() throws RemoteException {

                    }

                    @Override
                    public void onFailure() throws RemoteException {

                    }
                });

            }
        });

    }
}
