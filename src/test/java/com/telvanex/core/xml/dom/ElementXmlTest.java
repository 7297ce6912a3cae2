/*
 * Checks the xml.dom round trip: text is loaded into a Document, written back with toXML and
 * loaded again, and tag, namespace, attributes and escaped text must survive.
 * Utils.tryParseElement must return the subclass that matches a known element, and parcelling an
 * element must give XML with a single xmlns.
 */
package com.telvanex.core.xml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.telvanex.core.common.Utils;
import com.telvanex.core.xmpp.extension.group.GroupInfo;
import com.telvanex.core.xmpp.extension.microapp.TextPictureMsg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElementXmlTest {
    /**
     * Group info namespace shared by every test here; the casts to GroupInfo depend on the parser
     * recognising it.
     */
    private static final String NS = "http://im.fafacn.com/namespace/group";

    @Test
    public void elementParsedAndWrittenBack() {
        Document doc = new Document();
        doc.loadXml("<groupinfo xmlns=\"" + NS + "\" ver=\"3\"><item groupname=\"A &amp; B\"/>"
                + "<text>1 &lt; 2</text></groupinfo>");
        String xml = doc.getRootElement().toXML();
        // Entities decoded on load must be escaped again on output; the XML is the failure
        // message.
        assertTrue(xml, xml.contains("A &amp; B") && xml.contains("1 &lt; 2"));

        Document again = new Document();
        again.loadXml(xml);
        Element root = again.getRootElement();
        assertEquals("groupinfo", root.getTagName());
        assertEquals(NS, root.getNamespace());
        assertEquals("3", root.getAttribute("ver"));
        // Read back, the attribute and text come out decoded to plain characters.
        assertEquals("A & B", root.selectSingleElement("item").getAttribute("groupname"));
        assertEquals("1 < 2", root.getTag("text"));
    }

    @Test
    public void elementParsedIntoItsClass() {
        Element element = Utils.tryParseElement("<groupinfo xmlns=\"" + NS + "\" ver=\"3\">"
                + "<item groupid=\"g1\" groupname=\"Team\"/></groupinfo>");
        // The cast throws if parsing produced a plain Element instead of GroupInfo.
        GroupInfo info = (GroupInfo) element;
        assertEquals("3", info.getVer());
        assertEquals("Team", info.getItems().get(0).getGroupName());
    }

    @Test
    public void parcelledElementWritesOneXmlns() {
        Element element = Utils.tryParseElement("<groupinfo xmlns=\"" + NS + "\" ver=\"3\"/>");
        Parcel parcel = Parcel.obtain();
        element.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        String xml = Node.CREATOR.createFromParcel(parcel).toString();
        parcel.recycle();
        // Counts occurrences by splitting: one "xmlns=" gives two pieces, so 2 - 1 = 1.
        assertEquals(xml, 1, xml.split("xmlns=").length - 1);
        assertTrue(xml, xml.contains("ver=\"3\""));
    }

    @Test
    public void textPictureMessageWrittenBackKeepsItsClass() {
        // An empty TextPictureMsg written out and parsed back must come back as the same class,
        // not a plain Element.
        Element element = Utils.tryParseElement(new TextPictureMsg().toXML());
        assertTrue(element.toXML(), element instanceof TextPictureMsg);
    }
}
