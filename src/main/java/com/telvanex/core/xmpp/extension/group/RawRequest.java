/*
 * Builds or reads a rawrequest element with groupid and rawtype attributes. The three RAWTYPE
 * constants hold the audio, video and combined values for rawtype.
 */
package com.telvanex.core.xmpp.extension.group;

import com.telvanex.core.xml.dom.Element;

public class RawRequest extends Element {
    public static final String ELEMENT = "rawrequest";
    public static final String RAWTYPE_AUDIO = "audio";
    public static final String RAWTYPE_AUDIOVIDEO = "audiovideo";
    public static final String RAWTYPE_VIDEO = "video";

    public RawRequest() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/group");
    }

    public String getGroupId() {
        return getAttribute("groupid");
    }

    public String getRawType() {
        return getAttribute("rawtype");
    }

    public void setGroupId(String groupId) {
        setAttribute("groupid", groupId);
    }

    public void setRawType(String type) {
        // Any string is stored as given. Nothing here checks it against the RAWTYPE constants.
        setAttribute("rawtype", type);
    }
}
