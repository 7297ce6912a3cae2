/*
 * Stands in for the unpublished customised Smack 3.x the project was written against (own code,
 * written from the project's calls).
 */
package org.jivesoftware.smack.util;

/** JID splitting (localpart@domainpart/resourcepart) and XML escaping. */
public class StringUtils {
    private StringUtils() {
    }

    /** The local part of a JID, or "" when it has none. */
    public static String parseName(String jid) {
        if (jid == null)
            return null;
        int at = jid.indexOf('@');
        int slash = jid.indexOf('/');
        if (at <= 0 || (slash >= 0 && slash < at))
            return "";
        return jid.substring(0, at);
    }

    /** The domain part of a JID. */
    public static String parseServer(String jid) {
        if (jid == null)
            return null;
        int slash = jid.indexOf('/');
        String bare = slash >= 0 ? jid.substring(0, slash) : jid;
        int at = bare.indexOf('@');
        return at >= 0 ? bare.substring(at + 1) : bare;
    }

    /** The resource part of a JID, or "" when it has none. */
    public static String parseResource(String jid) {
        if (jid == null)
            return null;
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(slash + 1) : "";
    }

    /** The JID without its resource. */
    public static String parseBareAddress(String jid) {
        if (jid == null)
            return null;
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /**
     * The enterprise number in a staff JID, whose local part is "&lt;staff id&gt;-&lt;eno&gt;"
     * (e.g. 10003-100000@host gives 100000); "" when the local part has no '-'.
     */
    public static String parseEno(String jid) {
        String name = parseName(jid);
        if (name == null)
            return "";
        int dash = name.lastIndexOf('-');
        return dash >= 0 ? name.substring(dash + 1) : "";
    }

    /** Escapes the five XML special characters. */
    public static String escapeForXML(String string) {
        if (string == null)
            return null;
        StringBuilder out = null;
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            String rep;
            switch (c) {
                case '<': rep = "&lt;"; break;
                case '>': rep = "&gt;"; break;
                case '&': rep = "&amp;"; break;
                case '"': rep = "&quot;"; break;
                case '\'': rep = "&apos;"; break;
                default: rep = null;
            }
            if (rep != null && out == null)
                out = new StringBuilder(string.length() + 16).append(string, 0, i);
            if (out != null) {
                if (rep != null)
                    out.append(rep);
                else
                    out.append(c);
            }
        }
        return out == null ? string : out.toString();
    }
}
