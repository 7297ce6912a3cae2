/*
 * Collects employee-role pairs from a queryemployeerole result into a QueryUserRoleIQ, one Item
 * per employeeroleitem element.
 */
package com.telvanex.core.xmpp.provider;

import com.telvanex.core.xmpp.iq.QueryUserRoleIQ;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class QueryUserRoleProvider implements IQProvider {
    public QueryUserRoleProvider() {
        super();
    }

    public IQ parseIQ(XmlPullParser parser) throws Exception {
        QueryUserRoleIQ iq = new QueryUserRoleIQ();
        String employeeId = "";
        String roleId = "";
        // Unlike FriendGroupProvider, this checks the current event before advancing, so an
        // employeeroleitem start tag the parser is already on at entry is still seen.
        int eventType = parser.getEventType();
        while(true) {
            if(eventType == XmlPullParser.START_TAG && "employeeroleitem".equals(parser.getName())) {
                employeeId = parser.getAttributeValue("", "employeeid");
                roleId = parser.getAttributeValue("", "roleid");
            }
            else if(eventType == XmlPullParser.END_TAG && "employeeroleitem".equals(parser.getName())) {
                QueryUserRoleIQ.Item item = new QueryUserRoleIQ.Item();
                // employeeid is stored as the item's member id. Both values come from the last
                // start tag and are null when the attribute is absent.
                item.setMemberId(employeeId);
                item.setRoleId(roleId);
                iq.addItem(item);
            }
            else if(eventType == XmlPullParser.END_TAG && "queryemployeerole".equals(parser.getName())) {
                break;
            }

            eventType = parser.next();
        }

        return iq;
    }
}
