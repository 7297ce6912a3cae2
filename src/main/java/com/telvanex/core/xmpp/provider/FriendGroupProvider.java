/*
 * Reads friend-group entries from a queryfriendgroup result into a FriendGroupIQ, one item per
 * friendgroupitem element, until that result's end tag.
 */
package com.telvanex.core.xmpp.provider;

import com.telvanex.core.xmpp.iq.FriendGroupIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class FriendGroupProvider implements IQProvider {
    public FriendGroupProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        FriendGroupIQ iq = new FriendGroupIQ();
        int done = 0;
        String loginName = "";
        String groupName = "";
        // Advances with next() before the first check, so the event the parser is on at entry is
        // never examined.
        while(done == 0) {
            int eventType = parser.next();
            if(eventType == XmlPullParser.START_TAG && "friendgroupitem".equals(parser.getName())) {
                // Attributes are captured at the start tag and turned into an item only at the
                // matching end tag. A missing attribute yields null, which replaces the previous
                // item's value.
                loginName = parser.getAttributeValue("", "loginname");
                groupName = parser.getAttributeValue("", "groupname");
            }
            else if(eventType == XmlPullParser.END_TAG && "friendgroupitem".equals(parser.getName())) {
                FriendGroupIQ.FriendGroupItem item = new FriendGroupIQ.FriendGroupItem();
                item.setLoginName(loginName);
                item.setGroupName(groupName);
                iq.addItem(item);
            }
            else if(eventType == XmlPullParser.END_TAG && "queryfriendgroup".equals(parser.getName())) {
                done = 1;
            }
        }

        return iq;
    }
}
