/*
 * Handles presence packets. A "subscribed" presence is answered with a subscribe presence sent
 * back to the sender, so the subscription runs both ways. Any other presence is turned into a
 * non-friend contact keyed by the sender's bare address and handed to the contacts manager
 * together with the presence. The contact's name comes from the local staff table, or from a
 * remote staff fetch when no row is found.
 */
package com.telvanex.main.listener.packet;

import android.os.RemoteException;

import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.model.WeContact;
import com.telvanex.main.WeApp;
import com.telvanex.core.common.StatusUtils;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.dao.sns.WeStaffDao;
import com.telvanex.main.listener.LoadStaffFullListener;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.sns.StaffFull;
import com.telvanex.main.service.MainService;

import java.util.Collection;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class PresenceListener extends WePacketListener {
    @Override
    public void process(final Packet packet) {
        if (packet instanceof Presence) {
            final Presence presence = (Presence) packet;

            final Presence.Type type = presence.getType();
            final String from = presence.getFrom();
            if (Presence.Type.subscribed.equals(type)) {
                Presence pres = new Presence(Presence.Type.subscribe);
                pres.setTo(from);
                // The fixed status string goes out with the reply and is sent unchanged.
                pres.setStatus("fafa:approve");
                try {
                    // sendPacket can throw RemoteException. It is only printed, so a failed reply
                    // is neither retried nor reported.
                    MainService.getService().sendPacket(pres);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                Collection<PacketExtension> pCollection = presence.getExtensions();
                // Only a presence that has extensions and an empty sender is dropped. An empty
                // sender without extensions still goes on to the contact path.
                if (pCollection != null && pCollection.size() > 0 && WeUtils.isEmptyOrNull(from)) {
                    // Nothing
                } else {
                    // Dropping the resource means lookups and the contact key are per user, not
                    // per device.
                    final String bareId = StringUtils.parseBareAddress(from);
                    StaffFull staff = (StaffFull) SQLiteManager.getInstance(WeApp.get()).querySingle(WeStaffDao.class, "fafa_jid=?", new String[]{bareId});
                    if (staff == null) {
                        // The fetch finishes later, and addWeContact then runs from its callback.
                        // onError is empty, so a failed fetch adds no contact for this presence.
                        WeUtils.getStaffFull(bareId, new LoadStaffFullListener() {
                            @Override
                            public void onSuccess(StaffFull staffFull) {
                                addWeContact(staffFull, presence, bareId);
                            }

                            @Override
                            public void onError() {

                            }
                        });
                    } else {
                        // A cached staff row lets the contact be added right away, on this worker
                        // thread.
                        addWeContact(staff, presence, bareId);
                    }
                }
            }
        }
    }

    private void addWeContact(StaffFull staff, Presence presence, String bareId) {
        WeContact con = new WeContact(bareId);
        // staffFull from the callback may be null. In that case the contact keeps no Chinese name
        // but is still added.
        if (staff != null) {
            con.setChName(staff.getNickName());
        }
        con.setNonFriend(true);
        // The presence itself becomes the contact's device, and the status type is derived from
        // the same presence.
        con.addDevice(new WeContact.Device(presence));
        con.setStatusType(StatusUtils.getTypeFromPresence(presence));
        WeContactsManager.getInstance(WeApp.get()).add(con, presence);
    }
}
