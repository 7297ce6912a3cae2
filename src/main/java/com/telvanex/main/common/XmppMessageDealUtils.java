/*
 * Turns raw chat message bodies into display HTML, into plain copyable text, or into lightly
 * unescaped spannable text. dealMessage normalises the body, strips the WebIM prefix and escapes
 * markup. It then rewrites file and voice tokens into img tags that point at this user's receive
 * directory. copyTextMessage renders that result through EmotesUtils and flattens the spans back
 * to text.
 */
package com.telvanex.main.common;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.telvanex.core.common.StatusUtils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.common.WeUrlSpan;
import com.telvanex.main.WeApp;
import com.telvanex.main.manager.AppManager;
import com.telvanex.framework.widget.emoj.IconSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XmppMessageDealUtils {

    public static String dealMessage(String body) {
        boolean isAMR = false;
        String ms = "";
        String linemsg = WeUtils.toSBC(body);
        if (linemsg.startsWith(StatusUtils.WEBIM)) {
            // WebIM bodies carry %uXXXX escapes, which become HTML hex entities so that fromHtml
            // decodes them; substring(7) drops the seven-character WebIM prefix. Angle brackets
            // are escaped before fromHtml so they stay text, and escaped again afterwards because
            // fromHtml decodes them.
            ms = Html.fromHtml(linemsg.replaceAll("(%u)(\\w{4})", "&#x$2;").substring(7)
                    .replaceAll("<", "&lt;").replaceAll(">", "&gt;")).toString()
                    .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        } else {
            ms = Html.fromHtml(linemsg.replaceAll("<", "&lt;")
                    .replaceAll(">", "&gt;")).toString()
                    .replaceAll("<", "&lt;").replaceAll(">", "&gt;");
        }
        // Matches {[name]}, {(name)} or {#name#}, where name is 32 non-space characters, a dot and
        // a 3-5 character extension. The bracket classes are independent, so mixed pairs also
        // match.
        Pattern p = Pattern
                .compile("\\{[\\[\\(#](\\S{32}\\.[\\S]{3,5})[\\]\\)#]\\}");
        Matcher m = p.matcher(ms);
        String pathRecv = DirManager.getInstance(WeApp.get()).getPath(
                AppManager.getInstance(WeApp.get()).getJid(),
                "receive");
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            boolean isVoice = m.group().startsWith("{(");
            isAMR |= isVoice;
            m.group().startsWith("{#");
            m.appendReplacement(sb, String
                    .format("<img src='%s://%s/$1'/>",
                            isVoice ? "voicemsg"
                                    : "file", pathRecv));
        }
        m.appendTail(sb);
        String re = sb.toString();

        // For voice messages a (voicesec:N) marker is removed and N is shown as a grey prefix. The
        // greedy group runs to the last closing parenthesis after the marker.
        if (isAMR) {
            Pattern pvoicesec = Pattern.compile("\\(voicesec:(.*)\\)");
            Matcher mvoicesec = pvoicesec.matcher(re);
            if (mvoicesec.find()) {
                String voicesec = mvoicesec.group(1);
                re = String
                        .format("<font color='#808080'><small>(语音消息：%s'')</small></font><br>",
                                voicesec) + mvoicesec.replaceAll("");
            }
        }
        return re;
    }

    public static String copyTextMessage(Context context, String body) {
        SpannableStringBuilder sp = EmotesUtils.getSpannableStringBuilder(context, dealMessage(body));
        ImageSpan[] imageSpans = sp.getSpans(0, sp.length(),
                ImageSpan.class);
        // Text under image and icon spans is deleted, so pictures leave nothing in the copied
        // string.
        for (ImageSpan imageSpan : imageSpans) {
            sp.delete(sp.getSpanStart(imageSpan), sp.getSpanEnd(imageSpan));
        }
        IconSpan[] iconSpans = sp.getSpans(0, sp.length(),
                IconSpan.class);
        for (IconSpan imageSpan : iconSpans) {
            sp.delete(sp.getSpanStart(imageSpan), sp.getSpanEnd(imageSpan));
        }

        WeUrlSpan[] urlSpans = sp.getSpans(0, sp.length(),
                WeUrlSpan.class);
        for (WeUrlSpan urlSpan : urlSpans) {
            // Each link's covered text is replaced by its URL. The bounds are read again after the
            // insert because it shifts the text.
            sp.insert(sp.getSpanStart(urlSpan), urlSpan.getURL());
            sp.delete(sp.getSpanStart(urlSpan), sp.getSpanEnd(urlSpan));
        }
        return sp.toString();
    }


    /**
     * Only &lt; and &gt; are unescaped and no HTML is parsed, so entities made from %u escapes
     * stay as literal text.
     */
    public static SpannableStringBuilder dealMessageSpanned(String body) {
        String linemsg = WeUtils.toSBC(body);
        SpannableStringBuilder ms = new SpannableStringBuilder();
        if (linemsg.startsWith(StatusUtils.WEBIM)) {
            ms.append(linemsg.replaceAll("(%u)(\\w{4})", "&#x$2;").substring(7)
                    .replaceAll("&lt;", "<").replaceAll("&gt;", ">"));
        } else {
            ms.append(linemsg.replaceAll("&lt;", "<")
                    .replaceAll("&gt;", ">"));
        }
        return ms;
    }
}
