/*
 * Declines a friend request. The requester's bare address is carried in JSON under "bareAddr" and
 * in a Parcel after the base class name. action sends a RejectFriendIQ of type SET to that address
 * through the main service. It then reports onSuccess or onFailed depending on the reply.
 */
package com.telvanex.main.model.commandreceiver;

import android.os.Parcel;
import android.os.RemoteException;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.IPacketReceiver;
import com.telvanex.core.xmpp.iq.employee.friend.RejectFriendIQ;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.listener.OnResponseListener;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddfriendNeutralReceiver extends CommandReceiver {

    public ReceiveAddfriendNeutralReceiver() {

    }

    public ReceiveAddfriendNeutralReceiver(final String json) {
        super(json);
    }

    /**
     * Address the rejection IQ is sent to. parseChildJson sets it to "" rather than null when the
     * key is missing, while the Parcel path can restore null.
     */
    private String bareAddr;

    public String getBareAddr() {
        return bareAddr;
    }

    public void setBareAddr(String bareAddr) {
        this.bareAddr = bareAddr;
    }

    @Override
    public void getChildToJson(JSONObject jsonObj) throws JSONException {
        super.getChildToJson(jsonObj);
        jsonObj.put("bareAddr", bareAddr);
    }

    @Override
    public void parseChildJson(JSONObject jsonObj) {
        super.parseChildJson(jsonObj);
        bareAddr = jsonObj.optString("bareAddr");
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Read after super so the class name is consumed first, which matches the write order in
        // writeToParcel.
        bareAddr = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(bareAddr);
    }

    @Override
    public void action(final OnResponseListener onResponseListener) {
        // Without network only a toast is shown, and the listener receives neither callback.
        if (Utils.hasNetwork(WeApp.get())) {
            if (MainService.getService() == null) {
                // With no service available the command fails at once and nothing is sent.
                onResponseListener.onFailed();
            } else {
                RejectFriendIQ rejectFriendIQ = new RejectFriendIQ();
                rejectFriendIQ.setType(IQ.Type.SET);
                rejectFriendIQ.setTo(bareAddr);
                try {
                    MainService.getService().sendPacketWithResponse(rejectFriendIQ, new IPacketReceiver.Stub() {
                        @Override
                        public void onRecivePacket(Packet packet) throws RemoteException {
                            // Success requires a non-null IQ reply that carries no error element.
                            // Any other packet, or null, counts as failure.
                            if (packet != null && packet instanceof IQ && ((IQ) packet).getError() == null) {
                                onResponseListener.onSuccess();
                            } else {
                                onResponseListener.onFailed();
                            }
                        }
                    });
                } catch (RemoteException e) {
                    // A RemoteException from the service call is reported as failure.
                    e.printStackTrace();
                    onResponseListener.onFailed();
                }
            }
        } else {
            MainService.toast(R.string.txt_current_no_network);
        }
    }

}
