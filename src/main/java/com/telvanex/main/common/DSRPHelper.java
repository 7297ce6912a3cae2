/*
 * Holds, for each request kind, a fixed map of request parameters. Each enum constant passes
 * alternating key and value strings to the constructor, which stores them as pairs. Every constant
 * shown defines exactly a module key and an action key. Callers read the map through getParams.
 */
package com.telvanex.main.common;

import java.util.HashMap;
import java.util.Map;

public class DSRPHelper {
    /**
     * Each constant lists its parameters as key, value, key, value. For example, ENTERPRISE_SEARCH
     * yields {module=enterprise, action=search2}.
     */
    public enum Module {
        ENTERPRISE_REGISTER("module", "enterprise", "action", "register"),

        ENTERPRISE_SEARCH("module", "enterprise", "action", "search2"),

        ENTERPRISE_JOINAPPLY("module", "enterprise", "action", "joinapply"),

        ENTERPRISE_AGREEJOIN("module", "enterprise", "action", "agreejoin"),

        ENTERPRISE_REJECTJOIN("module", "enterprise", "action", "rejectjoin"),

        ENTERPRISE_REMOVEAPPLY("module", "enterprise", "action", "removeapply"),

        ENTERPRISE_SUBMITAPPLYLIST("module", "enterprise", "action", "submitapplylist"),

        ENTERPRISE_DEALAPPLYLIST("module", "enterprise", "action", "dealapplylist"),

        ENTERPRISE_GETINVITECODE("module", "enterprise", "action", "getinvitecode"),

        ENTERPRISE_GETSCANURL("module", "enterprise", "action", "getscanurl"),

        ENTERPRISE_JOINBYCODE("module", "enterprise", "action", "joinbycode"),

        MICROACCOUNT_GETMSG("module", "microaccount", "action", "getmsg"),

        STAFF_CHANGEPASSWORD("module", "staff", "action", "changepassword");

        private Map<String, String> keysAndValues = new HashMap<String, String>();
        Module(String...params) {
            final int len = params.length;

            // An odd count leaves a key without a value. The exception is thrown while the enum is
            // initialised, so the whole type fails to load.
            if (len % 2 != 0) {
                throw new IllegalArgumentException("Supplied arguments must be even");
            }

            for (int i = 0; i < len; i += 2) {
                // String.valueOf turns a null entry into the text "null" instead of failing. A
                // repeated key keeps the value of its last pair.
                String key = String.valueOf(params[i]);
                String val = String.valueOf(params[i + 1]);
                keysAndValues.put(key, val);
            }
        }

        /**
         * Returns the constant's own map, so any change made by one caller is seen by every later
         * user of the same constant.
         */
        public Map<String, String> getParams() {
            return keysAndValues;
        }
    }
}
