/*
 * Sends a packet across the AIDL interface the way another process would. A Binder whose
 * queryLocalInterface returns null makes Stub.asInterface return the generated proxy, which
 * parcels each call and hands the transaction to ReceivingStub. The stub only records the packet
 * from sendPacket. The test then checks that a RequestFriendIQ arrives as a new object of the same
 * class, with its id, recipient, type and child XML intact.
 */
package com.telvanex.core.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telvanex.core.model.WeContact;
import com.telvanex.core.xmpp.iq.employee.friend.RequestFriendIQ;

import java.util.Map;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WeCoreServiceProxyTest {

    /** The service side: keeps what sendPacket receives. */
    static class ReceivingStub extends IWeCoreService.Stub {
        /**
         * Null until sendPacket runs; each call replaces it.
         */
        Packet received;

        public void sendPacket(Packet packet) { received = packet; }
        public void loginXmpp(String u, String p, String h, int port) {}
        public void sendPacketInFile(Packet p, String f, IPacketReceiver r) {}
        public void sendPacketWithResponse(Packet p, IPacketReceiver r) {}
        public Packet sendPacketWithResult(Packet p) { return null; }
        public void sendMessage(Packet p, IMessageCallback c) {}
        public Map getPresenceMap() { return null; }
        public void reloadRoster() {}
        public boolean isXmppConnected() { return false; }
        public boolean createRosterGroup(String n) { return false; }
        public boolean removeRosterGroup(String n) { return false; }
        public boolean renameRosterGroup(String o, String n) { return false; }
        public void renameRosterEntry(String j, String n) {}
        public void removeRosterEntry(String r) {}
        public boolean moveRosterEntry(String r, String f, String t) { return false; }
        public WeContact createRosterEntry(String j, String n, String g, Presence p) { return null; }
        public int getRosterEntryCount() { return 0; }
        public void loginout() {}
    }

    @Test
    public void iqCrossesTheBinderAsTheSameSubclass() throws RemoteException {
        final ReceivingStub stub = new ReceivingStub();
        // A binder of another process: no local interface, so asInterface gives the parcelling proxy.
        IBinder remote = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the parcelled transaction straight to the stub's generated onTransact,
                // which unparcels the arguments and calls sendPacket synchronously, so the result
                // is ready when the proxy call returns.
                return stub.onTransact(code, data, reply, flags);
            }
        };
        // asInterface asks queryLocalInterface first; because that returns null, it wraps the
        // binder in the parcelling proxy instead of returning the stub itself.
        IWeCoreService service = IWeCoreService.Stub.asInterface(remote);

        RequestFriendIQ iq = new RequestFriendIQ();
        iq.setTo("bob@im.example");
        iq.setAuthDesc("from the sales team");
        iq.setGroupName("colleagues");
        service.sendPacket(iq);

        // A different object proves the packet was rebuilt from the parcel rather than passed by
        // reference.
        assertNotSame(iq, stub.received);
        // An exact class comparison: a parent IQ class would fail here, where instanceof would
        // not.
        assertEquals(RequestFriendIQ.class, stub.received.getClass());
        RequestFriendIQ got = (RequestFriendIQ) stub.received;
        assertEquals(iq.getPacketID(), got.getPacketID());
        assertEquals("bob@im.example", got.getTo());
        // The test never sets a type, so SET comes from RequestFriendIQ itself and has to survive
        // parcelling.
        assertEquals(IQ.Type.SET, got.getType());
        String xml = got.getChildElementXML();
        // The child XML is rebuilt from the parcelled fields, so the auth_desc and groupname
        // attributes show they crossed the binder.
        assertTrue(xml, xml.startsWith("<requestfriend") && xml.contains("auth_desc=\"from the sales team\"")
                && xml.contains("groupname=\"colleagues\""));
    }
}
