/*
 * Builds and reads a group chat element. The nickname, sendtime and groupid values are stored as
 * attributes, while the message body is stored in a text child tag.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class GroupChat extends Element {
    public static final String ELEMENT = "groupchat";

    public GroupChat() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public String getNickName() {
        return getAttribute("nickname");
    }

    public void setNickName(String nickName) {
        setAttribute("nickname", nickName);
    }

    public String getSendTime() {
        return getAttribute("sendtime");
    }

    public void setSendTime(String sendTime) {
        setAttribute("sendtime", sendTime);
    }

    public String getGroupId() {
        return getAttribute("groupid");
    }

    public void setGroupId(String groupId) {
        setAttribute("groupid", groupId);
    }

    public void setText(String body) {
        // The body goes into a child tag named text, not an attribute, so getText reads it back
        // from that tag.
        setTag("text", body);
    }

    public String getText() {
        return getTag("text");
    }
}
