package com.telvanex.core.xmpp.extension;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A business notice (message or presence extension) in the business namespace. What the server
 * sends is in child tags (caption, type, sendername, body, link, convid) and button children; what
 * the app adds on receipt (id, from, flag, msgdate, operationflag) is kept in attributes, so the
 * whole message travels in a Parcel.
 */
public class BusinessMessage extends Element {
    public static final String ELEMENT = "business";
    public static final String NAMESPACE = "http://im.fafacn.com/namespace/business";

    public BusinessMessage() {
        super(ELEMENT);
        setAttribute("xmlns", NAMESPACE);
        // not yet acted on
        setOperationFlag("0");
    }

    public String getCaption() {
        return getTag("caption");
    }

    public void setCaption(String caption) {
        setTag("caption", caption);
    }

    public String getType() {
        return getTag("type");
    }

    public void setType(String type) {
        setTag("type", type);
    }

    public String getSendername() {
        return getTag("sendername");
    }

    public void setSendername(String sendername) {
        setTag("sendername", sendername);
    }

    public String getBody() {
        return getTag("body");
    }

    public void setBody(String body) {
        setTag("body", body);
    }

    public String getLink() {
        return getTag("link");
    }

    public void setLink(String link) {
        setTag("link", link);
    }

    /**
     * The post a trend-reply or atme notice is about: its "convid" tag, or for a notice read back
     * from business_message, which keeps no such column, its link.
     */
    public String getConvId() {
        String convId = getTag("convid");
        return convId != null ? convId : getLink();
    }

    public String getId() {
        return attribute("id");
    }

    public void setId(String id) {
        setAttribute("id", id);
    }

    public String getFrom() {
        return attribute("from");
    }

    public void setFrom(String from) {
        setAttribute("from", from);
    }

    /**
     * 0 unread, 1 read.
     */
    public int getFlag() {
        return getAttributeInt("flag");
    }

    public void setFlag(int flag) {
        setAttribute("flag", flag);
    }

    public Date getMsgDate() {
        return new Date(getAttributeLong("msgdate"));
    }

    public void setMsgDate(Date msgDate) {
        setAttribute("msgdate", msgDate.getTime());
    }

    public String getOperationFlag() {
        return attribute("operationflag");
    }

    public void setOperationFlag(String operationFlag) {
        setAttribute("operationflag", operationFlag);
    }

    /**
     * Ties each button to this message's id, the link by which stored buttons are found again.
     */
    public void initButton() {
        for (Button button : getAllButtons()) {
            button.setMsgId(getId());
        }
    }

    public List<Button> getAllButtons() {
        List<Button> buttons = new ArrayList<Button>();
        for (Node node : selectElements(Button.class).toArray()) {
            buttons.add((Button) node);
        }
        return buttons;
    }

    public void addAllButtons(List<Button> buttons) {
        for (Button button : buttons) {
            addChild(button);
        }
    }

    /**
     * An action offered with the message: pressing it requests link with code=value added.
     */
    public static class Button extends Element {
        public static final String ELEMENT = "button";

        public Button() {
            setTagName(ELEMENT);
            setNamespace(NAMESPACE);
        }

        public String getText() {
            return getAttribute("text");
        }

        public void setText(String text) {
            setAttribute("text", text);
        }

        public String getCode() {
            return getAttribute("code");
        }

        public void setCode(String code) {
            setAttribute("code", code);
        }

        public String getButtonValue() {
            return getAttribute("value");
        }

        public void setButtonValue(String value) {
            setAttribute("value", value);
        }

        public String getLink() {
            return getAttribute("link");
        }

        public void setLink(String link) {
            setAttribute("link", link);
        }

        public String getM() {
            return getAttribute("m");
        }

        public void setM(String m) {
            setAttribute("m", m);
        }

        public String getBlank() {
            return getAttribute("blank");
        }

        public void setBlank(String blank) {
            setAttribute("blank", blank);
        }

        public String getShowremark() {
            return getAttribute("showremark");
        }

        public void setShowremark(String showremark) {
            setAttribute("showremark", showremark);
        }

        public String getRemarklabel() {
            return getAttribute("remarklabel");
        }

        public void setRemarklabel(String remarklabel) {
            setAttribute("remarklabel", remarklabel);
        }

        public String getMsgId() {
            return getAttribute("msgid");
        }

        public void setMsgId(String msgId) {
            setAttribute("msgid", msgId);
        }
    }
}
