/*
 * Parses a stream-initiation file offer with Smack's PacketParserUtils after registering the app's
 * providers. The packet is then sent through a Parcel the way it travels in an Intent. It must
 * still pass the si filter and be a StreamInitiation carrying its type, session id, file name,
 * size, auto flag, missing description and range.
 */
package com.telvanex.core.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.file.File;
import com.telvanex.core.xmpp.extension.file.StreamInitiation;

import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IncomingPacketTest {

    @Test
    public void fileOfferReachesTheListenerAsStreamInitiation() throws Exception {
        // Runs before parsing so the parser can find the app's providers; the StreamInitiation and
        // File casts below rely on them.
        ElementFactory.registerXmppProvider();
        XmlPullParser parser = Utils.getXmlPullParser("<iq type='get' id='s1' from='a@x/r'>"
                + "<si xmlns='http://jabber.org/protocol/si' id='7' profile='http://jabber.org/protocol/si/profile/file-transfer'>"
                + "<file xmlns='http://jabber.org/protocol/si/profile/file-transfer' name='f.jpg' size='12' auto='auto'><range/></file>"
                + "<feature xmlns='http://jabber.org/protocol/feature-neg'><x xmlns='jabber:x:data' type='form'>"
                + "<field var='stream-method' type='list-single'><desc>how</desc><option><value>"
                + "http://jabber.org/protocol/bytestreams</value></option></field></x></feature></si></iq>");
        // The parser starts before the document; one next() moves it onto the iq start tag, where
        // parseIQ expects to be.
        parser.next();
        Packet packet = PacketParserUtils.parseIQ(parser);
        // it reaches the app's listeners in an Intent
        Parcel parcel = Parcel.obtain();
        // writeParcelable records the class name, and readParcelable with this class loader
        // rebuilds the concrete subclass.
        parcel.writeParcelable(packet, 0);
        parcel.setDataPosition(0);
        packet = parcel.readParcelable(Packet.class.getClassLoader());
        parcel.recycle();

        assertTrue(new PacketExtensionFilter("si", "http://jabber.org/protocol/si").accept(packet));
        StreamInitiation si = (StreamInitiation) packet;
        assertEquals(IQ.Type.GET, si.getType());
        assertEquals("7", si.getSessionID());
        File file = (File) si.getFile();
        assertEquals("f.jpg", file.getName());
        // The size attribute is parsed into the number 12.
        assertEquals(12, file.getSize());
        assertEquals("auto", file.getAuto());
        // No desc child, so the description stays null.
        assertNull(file.getDesc());
        // The empty range child alone marks the offer as ranged.
        assertTrue(file.isRanged());
    }
}
