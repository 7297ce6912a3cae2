/*
 * Carries a contact card inside a chat message. The super constructor copies the conversation,
 * sender, time, direction, flag and text from the ImMessage, and the card's own fields stay null
 * until the setters fill them. Nothing here checks or requires any card field.
 */
package com.telvanex.main.model.immessage;

import com.telvanex.main.xmppex.ImMessage;

/**
 * A shared contact card: jid, name, image, mobile and department.
 */
public class PersonalCardMessage extends BaseMessage {

    private String jid;
    private String name;
    private String image;
    private String mobile;
    private String dept;

    public PersonalCardMessage(String guid, ImMessage imMessage) {
        super(guid, imMessage);
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }
}
