package com.telvanex.framework.common;

import android.text.SpannableStringBuilder;

import com.telvanex.core.common.Utils;

public class XmppMessageDealUtils {

    /**
     * 处理接收到的消息
     *
     * @param source 需要处理的消息
     * @return 处理完成的消息
     */
    public static SpannableStringBuilder dealMessageSpanned(String source) {
        String html = Utils.toSBC(source);
        SpannableStringBuilder spd = new SpannableStringBuilder();
        // Messages with the 7-character "FaFaWeb" prefix turn %uXXXX escapes into HTML entities,
        // e.g. "%u4F60" becomes "&#x4F60;", before the prefix is cut.
        if (html.startsWith("FaFaWeb")) {
            String toSpd = html.replaceAll("(%u)(\\w{4})", "&#x$2;").substring(7)
                    .replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            spd.append(toSpd);
        } else {
            // Only &lt; and &gt; are decoded. Other entities are left for the HTML parser.
            String toSpd = html.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
            spd.append(toSpd);
        }
        return spd;
    }


}
