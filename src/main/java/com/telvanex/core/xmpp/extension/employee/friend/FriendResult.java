/*
 * Reads a friend element and turns its action attribute into a ResultType, and also exposes its
 * desc attribute.
 */
package com.telvanex.core.xmpp.extension.employee.friend;

import com.telvanex.core.xml.dom.Element;

public class FriendResult extends Element {
    private static final String ACTION_AGREE = "agree";
    private static final String ACTION_REJECT = "reject";
    private static final String ACTION_DELETE = "delete";

    public static final String ELEMENT = "friend";

    public FriendResult() {
        super(ELEMENT);
        setAttribute("xmlns", "http://im.fafacn.com/namespace/employee");
    }

    public ResultType getAction() {
        String value = getAttribute("action");
        if (ACTION_AGREE.equals(value)) {
            return ResultType.AGREE;
        } else if (ACTION_REJECT.equals(value)) {
            return ResultType.REJECT;
        } else if (ACTION_DELETE.equals(value)) {
            return ResultType.DELETE;
        }
        // Any value other than agree, reject or delete, including a missing attribute, maps to
        // REQUEST. For example, action="reject" gives REJECT, and no action attribute gives
        // REQUEST.
        return ResultType.REQUEST;
    }

    public String getDesc() {
        return getAttribute("desc");
    }

    public enum ResultType {
        REQUEST, AGREE, REJECT, DELETE
    }
}
