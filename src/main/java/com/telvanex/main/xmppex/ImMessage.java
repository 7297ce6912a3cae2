/*
 * An Element subclass that holds one chat message: text, time, sender ids, flags, an optional
 * extension element and attachment strings. genBaseMessages splits msgText into typed segment
 * objects that it appends to baseMessages, and image segments also go to picMsgs. readFromParcel
 * and writeToParcel must handle the same fields in the same order. Equality and hashing depend
 * only on guid, and ComparatorImMessage orders messages by msgTime.
 */
package com.telvanex.main.xmppex;

import android.os.Parcel;
import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.ElementType;
import com.telvanex.core.xmpp.extension.microapp.FafaMsg;
import com.telvanex.core.xmpp.extension.microapp.ShareItem;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.model.immessage.BaseMessage;
import com.telvanex.main.model.immessage.MapMessage;
import com.telvanex.main.model.immessage.PersonalCardMessage;
import com.telvanex.main.model.immessage.PictureMessage;
import com.telvanex.main.model.immessage.SnsShareMessage;
import com.telvanex.main.model.immessage.VideoMessage;
import com.telvanex.main.model.immessage.VoiceMessage;
import com.telvanex.main.model.immessage.WeShareMessage;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ImMessage extends Element {

    public static final int MSG_TYPE_MICRO = 0;
    /**
     * Derived from MSG_TYPE_MICRO, so it is 1.
     */
    public static final int MSG_TYPE_IM = MSG_TYPE_MICRO + 1;

    public static final String TYPE_NOT_SELF = "0";// 非自己的
    public static final String TYPE_SELF = "1";// 自己的
    public static final String TYPE_SENDING = "3";// 发消息，空间自己的
    public static final String TYPE_SENDFAILURE = "4"; // 发信息失败，存需要重发

    public static final String FLAG_ONLINE = "0";// 在线
    public static final String FLAG_OFFLINE = "1";// 离线
    public static final String FLAG_WETEAM = "2";// 团队

    /**
     * Identity key: equals and hashCode use only this value, and genBaseMessages passes it to
     * every segment object it builds.
     */
    private String guid;

    private String msgText;
    private long msgTime;
    private String self;
    private String flag;
    private String extendXml;
    // JID 中去除/后的字符串
    private String msgBareId;
    // JID 中/后的字符串
    private String msgResource;
    /**
     * When this is a FafaMsg, genBaseMessages takes the share branch and skips the JSON and
     * trailing-text checks.
     */
    private Element extendElement;

    private int msgType;

    /**
     * Filled from extendElement's tag name and namespace by setExtendElement, or set directly.
     */
    private String elementType;
    private String from;
    private String fromName;
    /**
     * genBaseMessages appends here without clearing first, so call clearBaseMessages before
     * regenerating to avoid duplicate segments.
     */
    private List<BaseMessage> baseMessages = new ArrayList<BaseMessage>();

    private List<PictureMessage> picMsgs = new ArrayList<PictureMessage>();

    /**
     * Passed into voice, video and picture segments; the getters turn null or empty into "".
     */
    private String successAttachs;
    private String errorAttachs;

    public ImMessage() {
        super();
        // A random UUID gives each new message a distinct guid.
        guid = UUID.randomUUID().toString();
    }

    public ImMessage(String guid) {
        // A null or empty argument leaves guid null, so hashCode is 0 and equals is true only for
        // the same instance.
        if (!WeUtils.isEmptyOrNull(guid)) {
            this.guid = guid;
        }
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getMsgBareId() {
        return msgBareId;
    }

    public void setMsgBareId(String msgBareId) {
        this.msgBareId = msgBareId;
    }

    public String getMsgResource() {
        return msgResource;
    }

    public void setMsgResource(String msgResource) {
        this.msgResource = msgResource;
    }

    public String getJidFrom() {
        // With msgBareId "user" and msgResource "res" this returns "user/res"; with a null or
        // empty resource it returns the bare id alone.
        return TextUtils.isEmpty(msgResource) ? msgBareId : String.format("%s/%s", msgBareId, msgResource);
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getExtendXml() {
        return extendXml;
    }

    public void setExtendXml(String extendXml) {
        this.extendXml = extendXml;
    }

    public Element getExtendElement() {
        return extendElement;
    }

    public void setExtendElement(Element extendElement) {
        this.extendElement = extendElement;
        // Passing null keeps the previous elementType.
        if (extendElement != null) {
            ElementType et = new ElementType(extendElement.getTagName(), extendElement.getNamespace());
            this.elementType = et.toString();
        }
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementType() {
        return elementType;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public List<BaseMessage> getBaseMessages() {
        return baseMessages;
    }

    public List<PictureMessage> getPicMsgs() {
        return picMsgs;
    }

    /**
     * msgText must be non-null, because Pattern.matcher throws NullPointerException on null.
     * Tokens are scanned in order; text around image tokens becomes plain segments, and the
     * message as a whole may add one share, card, map or we-share segment.
     */
    public void genBaseMessages() {
        // Set by any voice or video token, even one that adds no segment; it suppresses the
        // trailing text segment.
        boolean isAMR = false;
        // Advances only past image tokens, so text before a voice or video token is not split off.
        int startIndex = 0;

        // Matches "{", one of [ ( #, then 32 non-whitespace chars, a dot and a 3 to 5 char
        // extension, then one of ] ) # and "}". Opener and closer are matched independently. Group
        // 1 is the file name, e.g. the 32 chars plus ".jpg".
        Pattern p = Pattern.compile("\\{[\\[\\(#](\\S{32}\\.[\\S]{3,5})[\\]\\)#]\\}");
        Matcher m = p.matcher(msgText);
        // clear pic msgs before add to it
        picMsgs.clear();
        while (m.find()) {
            String filename = m.group(1);
            // The first two chars select the kind: "{(" is voice, "{#" is video, and anything else
            // is an image.
            if (m.group().startsWith("{(")) {
                isAMR = true;
                // in case of voice format {(xxxxxxxxxx)}
                Pattern pvoicesec = Pattern.compile("\\(voicesec:(.*)\\)");
                Matcher mvoicesec = pvoicesec.matcher(msgText);
                // If there is no voicesec marker, no voice segment is added.
                if (mvoicesec.find()) {
                    String voicesec = mvoicesec.group(1);

                    VoiceMessage vm = new VoiceMessage(guid, this, successAttachs, errorAttachs);
                    vm.setMsgText(msgText);
                    vm.setFileId(filename);
                    vm.setTime(voicesec);

                    baseMessages.add(vm);
                }
            } else if (m.group().startsWith("{#")) {
                isAMR = true;
                // in case of video format {#xxxxxxxxxx#}
                Pattern pvideosec = Pattern.compile("\\(videosec:(.*)\\)");
                Matcher mvideosec = pvideosec.matcher(msgText);
                if (mvideosec.find()) {
                    String videosec = mvideosec.group(1);

                    VideoMessage vm = new VideoMessage(guid, this, successAttachs, errorAttachs);
                    vm.setMsgText(msgText);
                    vm.setFileId(filename);
                    vm.setTime(videosec);

                    baseMessages.add(vm);
                }
            } else {
                // Searching from startIndex finds this occurrence of the token, not an earlier
                // identical one.
                int lastIndex = msgText.indexOf(m.group(), startIndex);
                if (startIndex != lastIndex) {
                    String ms = msgText.substring(startIndex, lastIndex);

                    // Removing all whitespace tests whether the gap has visible text. "  \n" is
                    // skipped, while " hi " is kept untrimmed.
                    Pattern pt = Pattern.compile("\\s*|\t|\r|\n");
                    Matcher mt = pt.matcher(ms);
                    if (mt.replaceAll("").length() > 0) {
                        BaseMessage bm = new BaseMessage(guid, this);
                        bm.setMsgText(ms);
                        baseMessages.add(bm);
                    }
                }
                // Moves past the token, so the next gap or the trailing text starts after it.
                startIndex = lastIndex + m.group().length();

                // in case of image format {[xxxxxxxxxx]}
                PictureMessage pm = new PictureMessage(guid, this, successAttachs, errorAttachs);
                // The picture segment keeps the raw token as its text and the captured name as its
                // file id.
                pm.setMsgText(m.group());
                pm.setFileId(m.group(1));

                baseMessages.add(pm);
                // The same object goes into both lists.
                picMsgs.add(pm);
            }
        }

        // A FafaMsg takes precedence over the JSON and trailing-text branches below, even when its
        // type is not "sharemsg".
        if (extendElement != null && extendElement instanceof FafaMsg) {
            FafaMsg fm = (FafaMsg) extendElement;

            // 分享消息
            if ("sharemsg".equals(fm.getType())) {
                ShareItem si = fm.getSnsShareMsg().getShareItem();

                // Unlike the other segments, this one gets only the guid and copies the sender,
                // time, flag and text fields explicitly.
                SnsShareMessage sm = new SnsShareMessage(this.guid);
                sm.setAndroidclass(si.getAndroidClass());
                sm.setBizdata(si.getBizdata());
                sm.setImage(si.getImage().getImageValue());
                sm.setMsgBareId(this.msgBareId);
                sm.setFrom(this.from);
                sm.setFromName(this.fromName);
                sm.setMsgTime(this.msgTime);
                sm.setSelf(this.self);
                sm.setFlag(this.flag);
                sm.setMsgText(this.msgText);

                baseMessages.add(sm);
            }
        } else if (msgText.startsWith("{") && msgText.endsWith("}") && msgText.contains("wefafacode") && msgText.contains("card") && msgText.contains("data")) {
            try {
                // "&quot;" entities become real quotes before parsing. getJSONObject throws
                // JSONException when "data" is missing or not an object; the catch then only
                // prints the trace and adds no segment.
                JSONObject jsonObject = (JSONObject) new JSONTokener(msgText.replaceAll("&quot;", "\"")).nextValue();
                JSONObject staff = jsonObject.getJSONObject("data");
                if (staff != null) {
                    PersonalCardMessage cardMessage = new PersonalCardMessage(guid, this);
                    // optString yields "" for any missing key.
                    cardMessage.setJid(staff.optString("jid"));
                    cardMessage.setName(staff.optString("name"));
                    cardMessage.setImage(staff.optString("image"));
                    cardMessage.setMobile(staff.optString("mobile"));
                    cardMessage.setDept(staff.optString("dept"));
                    baseMessages.add(cardMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgText.startsWith("{") && msgText.endsWith("}") && msgText.contains("wefafacode") && msgText.contains("map") && msgText.contains("data")) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(msgText.replaceAll("&quot;", "\"")).nextValue();
                JSONObject staff = jsonObject.getJSONObject("data");
                if (staff != null) {
                    MapMessage mapMessage = new MapMessage(guid, this);
                    mapMessage.setTitle(staff.optString("title"));
                    mapMessage.setAddress(staff.optString("address"));
                    // optDouble yields NaN when latitude or longitude is missing or not numeric.
                    mapMessage.setLatitude(staff.optDouble("latitude"));
                    mapMessage.setLongitude(staff.optDouble("longitude"));
                    mapMessage.setImage(staff.optString("image"));
                    baseMessages.add(mapMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (msgText.startsWith("{") && msgText.endsWith("}") && msgText.contains("wefafacode") && msgText.contains("we-share") && msgText.contains("paramData")) {
            try {
                JSONObject jsonObject = (JSONObject) new JSONTokener(msgText.replaceAll("&quot;", "\"")).nextValue();
                JSONObject staff = jsonObject.getJSONObject("paramData");
                if (staff != null) {
                    WeShareMessage shareMessage = new WeShareMessage(guid, this);
                    shareMessage.setTitle(staff.optString("title"));
                    shareMessage.setAppid(staff.optString("appid"));
                    shareMessage.setFunctionid(staff.optString("functionid"));
                    shareMessage.setLogopath(staff.optString("logo_path"));
                    shareMessage.setSummary(staff.optString("summary"));
                    // optJSONArray yields null when "params" is missing or not an array.
                    shareMessage.setParams(staff.optJSONArray("params"));
                    baseMessages.add(shareMessage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (!isAMR && startIndex != msgText.length()) {
            String ms = msgText.substring(startIndex, msgText.length());

            Pattern pt = Pattern.compile("\\s*|\t|\r|\n");
            Matcher mt = pt.matcher(ms);
            if (mt.replaceAll("").length() > 0) {
                BaseMessage bm = new BaseMessage(guid, this);
                bm.setMsgText(ms);
                baseMessages.add(bm);
            }
        }
    }

    /**
     * Clears only baseMessages; picMsgs is reset at the start of genBaseMessages.
     */
    public void clearBaseMessages() {
        baseMessages.clear();
    }

    public String getSuccessAttachs() {
        return TextUtils.isEmpty(successAttachs) ? "" : successAttachs;
    }

    public void setSuccessAttachs(String attachs) {
        this.successAttachs = attachs;
    }

    public String getErrorAttachs() {
        return TextUtils.isEmpty(errorAttachs) ? "" : errorAttachs;
    }

    public void setErrorAttachs(String errorAttachs) {
        this.errorAttachs = errorAttachs;
    }

    @Override
    public void readFromParcel(Parcel in) {
        // Reads in exactly writeToParcel's order, so a field added to one method must go at the
        // same position in the other. baseMessages and picMsgs are not carried in the parcel.
        super.readFromParcel(in);
        this.guid = in.readString();
        this.msgBareId = in.readString();
        this.msgResource = in.readString();
        this.msgText = in.readString();
        this.msgTime = in.readLong();
        this.self = in.readString();
        this.flag = in.readString();
        this.extendXml = in.readString();
        // Uses Element's class loader to rebuild the extension element, which may be a subclass
        // such as FafaMsg.
        this.extendElement = in.readParcelable(Element.class.getClassLoader());
        this.elementType = in.readString();
        this.from = in.readString();
        this.fromName = in.readString();
        this.successAttachs = in.readString();
        this.errorAttachs = in.readString();
        this.msgType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(guid);
        dest.writeString(msgBareId);
        dest.writeString(msgResource);
        dest.writeString(msgText);
        dest.writeLong(msgTime);
        dest.writeString(self);
        dest.writeString(flag);
        dest.writeString(extendXml);
        dest.writeParcelable(extendElement, flags);
        // elementType is written as stored rather than re-derived from extendElement on read.
        dest.writeString(elementType);
        dest.writeString(from);
        dest.writeString(fromName);
        dest.writeString(successAttachs);
        dest.writeString(errorAttachs);
        dest.writeInt(msgType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o != null && o instanceof ImMessage) {
            // Accepts subclasses as well. A null guid never equals another instance.
            return guid != null && guid.equals(((ImMessage) o).getGuid());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same guid as equals, so equal messages share a hash.
        return guid == null ? 0 : guid.hashCode();
    }

    /**
     * Orders by ascending msgTime. It uses comparisons instead of subtraction, so a large
     * difference in times cannot overflow the int result.
     */
    static public class ComparatorImMessage implements Comparator<ImMessage> {
        @Override
        public int compare(ImMessage object1, ImMessage object2) {
            long thisValue = object1.getMsgTime();
            long thatValue = object2.getMsgTime();
            return (thisValue < thatValue ? -1 : (thisValue == thatValue ? 0 : 1));
        }
    }
}
