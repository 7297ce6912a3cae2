/*
 * Holds the emoticon tables and renders chat HTML containing emoticons into a text view. The four
 * arrays are parallel: index i ties together a slash code in strings, a bracketed label in
 * send_sns_strings, the same code without its slash in receive_sns_strings, and a drawable in
 * imageIds. EmotionParser builds its lookup maps and patterns from these arrays by index.
 * setHtmlString rewrites the HTML so that emoticon images become slash codes, parses it with
 * Html.fromHtml, and swaps in the framework's own span types. It then has EmotionParser draw the
 * codes as images.
 */
package com.telvanex.framework.common;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.telvanex.framework.R;
import com.telvanex.framework.widget.emoj.IconSpan;
import com.telvanex.framework.widget.emoj.UCollapsibleTextView;

public class EmotesUtils {

    /**
     * Slash codes as typed in chat text. EmotionParser requires this array and imageIds to have
     * equal lengths. Its regex alternation follows array order, so when one code is a prefix of
     * another, the earlier one wins; this is why "/bye" is listed before "/by".
     */
    public static String[] strings = {"/hi", "/bye", "/wx", "/dx", "/tx", "/hanx", "/huaix", "/zk", "/yun", "/lh",
            "/xu", "/yw", "/wq", "/tp", "/she", "/qdl", "/qq", "/ng", "/ll", "/kun", "/keai", "/kl",
            "/jy", "/jk", "/hq", "/fad", "/haix", "/gg", "/dk", "/chuh", "/deyi", "/sa", "/fn", "/bs",
            "/bz", "/cool", "/am", "/by", "/cah", "/shui", "/ok", "/no", "/qiang", "/ruo", "/cj", "/gz",
            "/sl", "/ws", "/qt", "/gy", "/yb", "/bq", "/bt", "/jl", "/qiaod", "/zt", "/tu", "/lw",
            "/fan", "/je", "/cy", "/fed", "/fl", "/kkl", "/sk", "/yhh", "/zhh", "/zm", "/ax", "/xs",
            "/dao", "/hb", "/kf", "/pj", "/xg", "/lq", "/ppq", "/sd", "/ty", "/yl"};

    /**
     * Bracketed labels at the same indices as strings, e.g. "[OK]" sits at the index of "/ok".
     * EmotionParser's constructor loops over this array's length and indexes the other three
     * arrays with it, so none of them may be shorter.
     */
    public static String[] send_sns_strings = {"[你好]", "[再见]", "[微笑]", "[大笑]", "[偷笑]", "[憨笑]", "[坏笑]", "[抓狂]", "[晕]", "[冷汗]",
            "[嘘]", "[疑问]", "[委屈]", "[调皮]", "[色]", "[糗大了]", "[亲亲]", "[难过]", "[流泪]", "[困]",
            "[可爱]", "[可怜]", "[惊讶]", "[惊恐]", "[呵欠]", "[发呆]", "[害羞]", "[尴尬]", "[大哭]", "[出汗]",
            "[得意]", "[示爱]", "[发怒]", "[鄙视]", "[闭嘴]", "[酷]", "[傲慢]", "[白眼]", "[擦汗]", "[睡]",
            "[OK]", "[NO]", "[强]", "[弱]", "[差劲]", "[鼓掌]", "[胜利]", "[握手]", "[拳头]", "[勾引]",
            "[拥抱]", "[抱拳]", "[拜托]", "[敬礼]", "[敲打]", "[猪头]", "[吐]", "[礼物]", "[饭]", "[饥饿]",
            "[咬牙]", "[奋斗]", "[疯了]", "[快哭了]", "[思考]", "[右哼哼]", "[左哼哼]", "[咒骂]", "[爱心]", "[心碎]",
            "[刀]", "[红包]", "[咖啡]", "[啤酒]", "[西瓜]", "[篮球]", "[乒乓球]", "[闪电]", "[太阳]", "[月亮]"};


    /**
     * The codes from strings without their leading slash, in the same order. EmotionParser matches
     * these through getDrawable.
     */
    public static String[] receive_sns_strings = {"hi", "bye", "wx", "dx", "tx", "hanx", "huaix", "zk", "yun", "lh",
            "xu", "yw", "wq", "tp", "she", "qdl", "qq", "ng", "ll", "kun", "keai", "kl",
            "jy", "jk", "hq", "fad", "haix", "gg", "dk", "chuh", "deyi", "sa", "fn", "bs",
            "bz", "cool", "am", "by", "cah", "shui", "ok", "no", "qiang", "ruo", "cj", "gz",
            "sl", "ws", "qt", "gy", "yb", "bq", "bt", "jl", "qiaod", "zt", "tu", "lw",
            "fan", "je", "cy", "fed", "fl", "kkl", "sk", "yhh", "zhh", "zm", "ax", "xs",
            "dao", "hb", "kf", "pj", "xg", "lq", "ppq", "sd", "ty", "yl"};


    //对象保证顺序
    private static int[] imageIds = new int[]{
            R.drawable.bq_hi, R.drawable.bq_bye, R.drawable.bq_wx, R.drawable.bq_dx,
            R.drawable.bq_tx, R.drawable.bq_hanx, R.drawable.bq_huaix, R.drawable.bq_zk, R.drawable.bq_yun,
            R.drawable.bq_lh, R.drawable.bq_xu, R.drawable.bq_yw, R.drawable.bq_wq, R.drawable.bq_tp,
            R.drawable.bq_she, R.drawable.bq_qdl, R.drawable.bq_qq, R.drawable.bq_ng, R.drawable.bq_ll,
            R.drawable.bq_kun, R.drawable.bq_keai, R.drawable.bq_kl, R.drawable.bq_jy, R.drawable.bq_jk, R.drawable.bq_hq,
            R.drawable.bq_fad, R.drawable.bq_haix, R.drawable.bq_gg, R.drawable.bq_dk,
            R.drawable.bq_chuh, R.drawable.bq_deyi, R.drawable.bq_sa, R.drawable.bq_fn,
            R.drawable.bq_bs, R.drawable.bq_bz, R.drawable.bq_cool, R.drawable.bq_am,
            R.drawable.bq_by, R.drawable.bq_cah, R.drawable.bq_shui, R.drawable.bq_ok, R.drawable.bq_no,
            R.drawable.bq_qiang, R.drawable.bq_ruo, R.drawable.bq_cj, R.drawable.bq_gz,
            R.drawable.bq_sl, R.drawable.bq_ws, R.drawable.bq_qt, R.drawable.bq_gy, R.drawable.bq_yb,
            R.drawable.bq_bq, R.drawable.bq_bt, R.drawable.bq_jl,
            R.drawable.bq_qiaod, R.drawable.bq_zt, R.drawable.bq_tu, R.drawable.bq_lw,
            R.drawable.bq_fan, R.drawable.bq_je, R.drawable.bq_cy, R.drawable.bq_fed,
            R.drawable.bq_fl, R.drawable.bq_kkl, R.drawable.bq_sk, R.drawable.bq_yhh,
            R.drawable.bq_zhh, R.drawable.bq_zm, R.drawable.bq_ax, R.drawable.bq_xs,
            R.drawable.bq_dao, R.drawable.bq_hb, R.drawable.bq_kf, R.drawable.bq_pj, R.drawable.bq_xg,
            R.drawable.bq_lq, R.drawable.bq_ppq, R.drawable.bq_sd, R.drawable.bq_ty, R.drawable.bq_yl};

    /**
     * Returns the shared array itself, not a copy. The context argument is not used.
     */
    public static int[] getImageId(Context context) {
        return imageIds;
    }

    public static void setHtmlString(View textView, String src, boolean isAppend, boolean useTouchListener) {
        Context context = textView.getContext();
        SpannableStringBuilder spanned = new SpannableStringBuilder();
        EmotionParser parser = EmotionParser.getInstance(context);
        String htmlString = src;
        // Line breaks become <br/> because Html.fromHtml treats raw newlines as ordinary
        // whitespace.
        htmlString = htmlString.replace("\n", "<br/>");
        // Turns an emoticon image tag back into its code. "<img src='/x/y/z/face/hi.gif'>" first
        // becomes ";;/hi.gif'>", then the .gif'> tail is removed and ";;" becomes a space. That
        // leaves " /hi" for addSmileySpans to draw.
        htmlString = htmlString.replaceAll("<img[^>]*src='/[^>]*/[^>]*/[^>]*/face/", ";;/")
                .replaceAll(".gif\'>", "").replaceAll(";;", " ");
        // 把对方发送的表情转换为图片显示
        if (htmlString.contains(".png\'>")) {
            htmlString = htmlString.replaceAll(".png\'>", "");
        }
        // Name links become colored font tags. This step rewrites every </a> in the string to
        // </font>, not only the one closing the name link.
        if (htmlString.contains("<a href=\"#\" class=\"employee_name\">")) {
            htmlString = htmlString.replaceAll("<a href=\"#\" class=\"employee_name\">", "<font color='#00A9D9'>").replaceAll("</a>", "</font>");
        }
        // EmotionImageGetter supplies drawables for any <img> tags still left after the rewriting
        // above.
        SpannableStringBuilder span = (SpannableStringBuilder) Html.fromHtml(htmlString, new EmotionImageGetter(parser, context, textView), null);
        // Each image span gets an IconSpan with the same drawable over the same range. The
        // ImageSpan itself is left in place.
        for (ImageSpan is : span.getSpans(0, span.length(), ImageSpan.class)) {
            span.setSpan(new IconSpan(is.getDrawable()), span.getSpanStart(is), span.getSpanEnd(is), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Each link span is replaced by a WeUrlSpan for the same URL and range. The old span is
        // removed before the new one is set.
        for (URLSpan url : span.getSpans(0, span.length(), URLSpan.class)) {
            WeUrlSpan wus = new WeUrlSpan(url.getURL());
            int start = span.getSpanStart(url);
            int end = span.getSpanEnd(url);
            span.removeSpan(url);
            span.setSpan(wus, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        spanned.append(span);
        // Codes such as " /hi" produced above are drawn as images here, at the default icon size.
        CharSequence text = parser.addSmileySpans(spanned);
        try {
            // The listener is set before the text, so it stays set even if the text update below
            // fails.
            if (useTouchListener) {
                textView.setOnTouchListener(new LinkMovementTouchListener());
            }
            // A UCollapsibleTextView gets its own append or setText. Any other view is cast to
            // TextView, and if that cast fails the exception is caught and no text is set.
            if (textView instanceof UCollapsibleTextView) {
                if (isAppend) {
                    ((UCollapsibleTextView) textView).append(text);
                } else {
                    ((UCollapsibleTextView) textView).setText(text);
                }
            } else {
                if (isAppend) {
                    ((TextView) textView).append(text);
                } else {
                    ((TextView) textView).setText(text);
                }
            }
        } catch (Exception e) {

        }
    }

}
