/*
 * Converts between the app's emoticon text forms and styled Android text. Five parallel tables
 * list the same 80 emoticons in one order (slash codes, web image tags, bracketed labels, bare
 * codes and drawable ids), so an index found in one table selects the matching entry in another.
 * On the display side, incoming HTML is rewritten so each emoticon image tag shrinks to a short
 * code. That text is parsed with the platform Html parser, using image getters backed by
 * EmotionParser, and is then returned or set on a view. htmlToString works the other way: it turns
 * image and link spans in edited text back into plain labels and URLs. All state is static and
 * shared, with no call order required.
 */
package com.telvanex.main.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.common.LinkMovementTouchListener;
import com.telvanex.framework.common.WeUrlSpan;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.listener.CommonEventListener;
import com.telvanex.framework.widget.emoj.IconSpan;
import com.telvanex.main.widget.UCollapsibleTextView;

import java.io.File;

/**
 * Every member is static, and the tables are public or shared mutable arrays that any caller can
 * reach.
 */
public class EmotesUtils {
    /**
     * Slash codes in the shared table order. setHtmlString reduces each web image tag to a space
     * followed by one of these; for example, the tag for hi.gif becomes " /hi".
     */
    public static String[] strings = new String[]{"/hi","/bye","/wx","/dx","/tx","/hanx","/huaix","/zk","/yun","/lh","/xu","/yw","/wq","/tp","/she","/qdl","/qq","/ng","/ll","/kun","/keai","/kl","/jy","/jk","/hq","/fad","/haix","/gg","/dk","/chuh","/deyi","/sa","/fn","/bs","/bz","/cool","/am","/by","/cah","/shui","/ok","/no","/qiang","/ruo","/cj","/gz","/sl","/ws","/qt","/gy","/yb","/bq","/bt","/jl","/qiaod","/zt","/tu","/lw","/fan","/je","/cy","/fed","/fl","/kkl","/sk","/yhh","/zhh","/zm","/ax","/xs","/dao","/hb","/kf","/pj","/xg","/lq","/ppq","/sd","/ty","/yl"};


    /**
     * Web image tags in the shared order. The face-folder path inside each tag is what the regular
     * expressions in setHtmlString and getSpannableStringBuilder_Sns cut away, leaving a slash and
     * the file's base name.
     */
    public static String[] html_strings = new String[]{"<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/hi.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/bye.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/wx.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/dx.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/tx.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/hanx.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/huaix.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/zk.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/yun.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/lh.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/xu.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/yw.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/wq.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/tp.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/she.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/qdl.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/qq.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ng.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ll.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/kun.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/keai.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/kl.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/jy.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/jk.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/hq.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/fad.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/haix.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/gg.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/dk.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/chuh.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/deyi.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/sa.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/fn.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/bs.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/bz.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/cool.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/am.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/by.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/cah.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/shui.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ok.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/no.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/qiang.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ruo.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/cj.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/gz.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/sl.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ws.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/qt.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/gy.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/yb.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/bq.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/bt.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/jl.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/qiaod.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/zt.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/tu.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/lw.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/fan.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/je.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/cy.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/fed.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/fl.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/kkl.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/sk.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/yhh.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/zhh.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/zm.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ax.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/xs.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/dao.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/hb.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/kf.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/pj.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/xg.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/lq.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ppq.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/sd.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/ty.gif'>","<img alt='' style='height: 24px; width: 24px;' src='/bundles/fafatimewebase/images/face/yl.gif'>"};

    /**
     * Bracketed labels in the shared order. htmlToString writes the label found at the same index
     * where a span's drawable id sits in imgId, so entry i here must name the same emoticon as
     * imgId[i].
     */
    public static String[] send_sns_strings = new String[]{"[你好]", "[再见]", "[微笑]", "[大笑]", "[偷笑]", "[憨笑]", "[坏笑]", "[抓狂]", "[晕]", "[冷汗]", "[嘘]", "[疑问]", "[委屈]", "[调皮]", "[色]", "[糗大了]", "[亲亲]", "[难过]", "[流泪]", "[困]", "[可爱]", "[可怜]", "[惊讶]", "[惊恐]", "[呵欠]", "[发呆]", "[害羞]", "[尴尬]", "[大哭]", "[出汗]", "[得意]", "[示爱]", "[发怒]", "[鄙视]", "[闭嘴]", "[酷]", "[傲慢]", "[白眼]", "[擦汗]", "[睡]", "[OK]", "[NO]", "[强]", "[弱]", "[差劲]", "[鼓掌]", "[胜利]", "[握手]", "[拳头]", "[勾引]", "[拥抱]", "[抱拳]", "[拜托]", "[敬礼]", "[敲打]", "[猪头]", "[吐]", "[礼物]", "[饭]", "[饥饿]", "[呲牙]", "[奋斗]", "[疯了]", "[快哭了]", "[思考]", "[右哼哼]", "[左哼哼]", "[咒骂]", "[爱心]", "[心碎]", "[刀]", "[红包]", "[咖啡]", "[啤酒]", "[西瓜]", "[篮球]", "[乒乓球]", "[闪电]", "[太阳]", "[月亮]"};

    /**
     * Bare codes in the shared order, equal to the image base names in html_strings without the
     * slash or extension.
     */
    public static String[] receive_sns_strings = new String[]{"hi","bye","wx","dx","tx","hanx","huaix","zk","yun","lh","xu","yw","wq","tp","she","qdl","qq","ng","ll","kun","keai","kl","jy","jk","hq","fad","haix","gg","dk","chuh","deyi","sa","fn","bs","bz","cool","am","by","cah","shui","ok","no","qiang","ruo","cj","gz","sl","ws","qt","gy","yb","bq","bt","jl","qiaod","zt","tu","lw","fan","je","cy","fed","fl","kkl","sk","yhh","zhh","zm","ax","xs","dao","hb","kf","pj","xg","lq","ppq","sd","ty","yl"};

    /**
     * Drawable ids in the shared order. htmlToString searches this array linearly to recover an
     * index, and imgId1 to imgId4 split the same sequence into four pages of 20, each followed by
     * the delete button.
     */
    private static int[] imgId = {R.drawable.bq_hi,R.drawable.bq_bye,R.drawable.bq_wx,R.drawable.bq_dx,R.drawable.bq_tx,R.drawable.bq_hanx,R.drawable.bq_huaix,R.drawable.bq_zk,R.drawable.bq_yun,R.drawable.bq_lh,R.drawable.bq_xu,R.drawable.bq_yw,R.drawable.bq_wq,R.drawable.bq_tp,R.drawable.bq_she,R.drawable.bq_qdl,R.drawable.bq_qq,R.drawable.bq_ng,R.drawable.bq_ll,R.drawable.bq_kun,R.drawable.bq_keai,R.drawable.bq_kl,R.drawable.bq_jy,R.drawable.bq_jk,R.drawable.bq_hq,R.drawable.bq_fad,R.drawable.bq_haix,R.drawable.bq_gg,R.drawable.bq_dk,R.drawable.bq_chuh,R.drawable.bq_deyi,R.drawable.bq_sa,R.drawable.bq_fn,R.drawable.bq_bs,R.drawable.bq_bz,R.drawable.bq_cool,R.drawable.bq_am,R.drawable.bq_by,R.drawable.bq_cah,R.drawable.bq_shui,R.drawable.bq_ok,R.drawable.bq_no,R.drawable.bq_qiang,R.drawable.bq_ruo,R.drawable.bq_cj,R.drawable.bq_gz,R.drawable.bq_sl,R.drawable.bq_ws,R.drawable.bq_qt,R.drawable.bq_gy,R.drawable.bq_yb,R.drawable.bq_bq,R.drawable.bq_bt,R.drawable.bq_jl,R.drawable.bq_qiaod,R.drawable.bq_zt,R.drawable.bq_tu,R.drawable.bq_lw,R.drawable.bq_fan,R.drawable.bq_je,R.drawable.bq_cy,R.drawable.bq_fed,R.drawable.bq_fl,R.drawable.bq_kkl,R.drawable.bq_sk,R.drawable.bq_yhh,R.drawable.bq_zhh,R.drawable.bq_zm,R.drawable.bq_ax,R.drawable.bq_xs,R.drawable.bq_dao,R.drawable.bq_hb,R.drawable.bq_kf,R.drawable.bq_pj,R.drawable.bq_xg,R.drawable.bq_lq,R.drawable.bq_ppq,R.drawable.bq_sd,R.drawable.bq_ty,R.drawable.bq_yl};

    /**
     * Shared listener whose onEvent ignores its argument; passing it where a CommonEventListener
     * is required gives no reaction.
     */
    public static CommonEventListener notClick = new CommonEventListener() {
        @Override
        public void onEvent(Object eventPara) {
        }
    };


    /**
     * Ignores the context and returns the shared imgId array itself, not a copy, so a caller
     * writing into it changes what htmlToString matches against.
     */
    public static int[] getImageId(Context context) {
        return imgId;
    }

    /**
     * Parses the HTML with placeholder icons instead of real images, then lets EmotionParser add
     * its smiley spans; the result is appended into a fresh builder and returned.
     */
    public static SpannableStringBuilder getSpannableStringBuilder(final Context context, String temp) {
        SpannableStringBuilder buf = new SpannableStringBuilder();
        final EmotionParser tParser = EmotionParser.getInstance(context);
        // The cast relies on the platform parser returning a SpannableStringBuilder; no tag
        // handler is passed, so unknown tags get the platform's default handling.
        SpannableStringBuilder htmlSpanned = (SpannableStringBuilder) android.text.Html.fromHtml(temp, new android.text.Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                // Sources with the voicemsg scheme get the stopped-voice icon, and every other
                // source gets the generic image icon, so no file or network load happens in this
                // getter.
                boolean isAMR = source.startsWith("voicemsg://");
                if (isAMR) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.voicemsg_stop);
                    // A drawable with unset bounds draws nothing, so bounds are set here to the
                    // resource's own intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    return drawable;
                } else {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.img);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight());
                    return drawable;
                }
            }

        }, null);
        // addSmileySpans runs after HTML parsing, so it works on text that already carries the
        // parsed spans.
        buf.append(tParser.addSmileySpans(htmlSpanned));
        return buf;
    }

    /**
     * @param temp          字符串
     * @param isAppend      追加字符串
     */
    public static void setHtmlString(final View view, String temp, boolean isAppend, boolean isOncilick) {
        // The view must be a UCollapsibleTextView or a TextView, because both the image getter and
        // the final step cast to one of them. isAppend chooses append over setText, and isOncilick
        // installs a touch listener for span clicks.
        final Context context = view.getContext();
        SpannableStringBuilder buf = new SpannableStringBuilder();
        final EmotionParser tParser = EmotionParser.getInstance(context);
        // Html.fromHtml treats raw newlines as plain whitespace, so they are turned into
        // line-break tags first to survive parsing.
        temp = temp.replace("\n", "<br/>");
        // Collapses an emoticon tag to a code. For the hi.gif tag in html_strings, the match runs
        // from <img through /face/ and gives ";;/hi.gif'>". The next lines strip ".gif'>" and turn
        // ";;" into a space, leaving " /hi". The pattern needs three more slashes between src='/
        // and face/.
        temp = temp.replaceAll("<img[^>]*src='/[^>]*/[^>]*/[^>]*/face/", ";;/");
        // As a regular expression the dot matches any character, so any character followed by
        // gif'> is removed.
        temp = temp.replaceAll(".gif'>", "");
        // Any ";;" already present in the message also becomes a space here.
        temp = temp.replaceAll(";;", " ");
        // Face images ending in .png are reduced to a code the same way once their ending is
        // removed.
        if(temp.contains(".png'>")) {
            temp = temp.replaceAll(".png'>", "");
        }
        // Mention anchors of class employee_name become blue font text carrying no URL span, so
        // they are neither clickable nor turned into WeUrlSpan below.
        if (temp.contains("<a href=\"#\" class=\"employee_name\">")) {
            temp = temp.replaceAll("<a href=\"#\" class=\"employee_name\">", "<font color='#00A9D9'>");
            temp = temp.replaceAll("</a>", "</font>");
        }
        SpannableStringBuilder htmlSpanned = (SpannableStringBuilder) android.text.Html.fromHtml(temp, new android.text.Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                // getEmotion maps the source to a drawable id, and 0 means no emoticon matched.
                int resId = tParser.getEmotion(source);
                Drawable drawable = null;
                if (resId != 0) {
                    drawable = context.getResources().getDrawable(resId);
                    if (view instanceof UCollapsibleTextView) {
                        int textSize = (int) ((UCollapsibleTextView) view).getTextSize();
                        // Icons are sized as squares of the view's text size so they line up with
                        // the text; for example, 42 px text gives a 42 by 42 icon.
                        drawable.setBounds(0, 0, textSize, textSize);
                    } else {
                        int textSize = (int) ((TextView) view).getTextSize();
                        drawable.setBounds(0, 0, textSize, textSize);
                    }
                } else if(WeUtils.getFileName(source).endsWith("link16")) {
                    drawable = context.getResources().getDrawable(R.drawable.link);
                    if (view instanceof UCollapsibleTextView) {
                        int textSize = (int) ((UCollapsibleTextView) view).getTextSize();
                        drawable.setBounds(0, 0, textSize, textSize);
                    } else {
                        int textSize = (int) ((TextView) view).getTextSize();
                        drawable.setBounds(0, 0, textSize, textSize);
                    }
                }
                return drawable;
            }

        }, null);
        //更换Icon变为IconSpan
        ImageSpan[] imageSpan = htmlSpanned.getSpans(0, htmlSpanned.length(), ImageSpan.class);
        // Each image span gets an IconSpan over the same range. The original ImageSpan is not
        // removed, so both span types stay attached to that range.
        for (ImageSpan is : imageSpan) {
            IconSpan span = new IconSpan(is.getDrawable());
            htmlSpanned.setSpan(span, htmlSpanned.getSpanStart(is), htmlSpanned.getSpanEnd(is), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        //更换UrlSpan变为WeUrlSpan
        URLSpan[] urlSpans = htmlSpanned.getSpans(0, htmlSpanned.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            WeUrlSpan newSpan = new WeUrlSpan(span.getURL());
            // Start and end are read before removeSpan because a removed span no longer reports a
            // position; the replacement keeps the URL and uses exclusive-exclusive flags.
            int start = htmlSpanned.getSpanStart(span);
            int end = htmlSpanned.getSpanEnd(span);
            htmlSpanned.removeSpan(span);
            htmlSpanned.setSpan(newSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        buf.append(htmlSpanned);
        // Smiley spans are added last, after all span swaps, so the loops above do not replace
        // what this call adds.
        CharSequence mtxt = tParser.addSmileySpans(buf);
        // Any exception while installing the listener or setting text is swallowed, leaving the
        // view unchanged or partly updated with no signal to the caller.
        try {
            // The listener is installed only when isOncilick is true; otherwise the view's current
            // touch handling is left alone.
            if (isOncilick) {//处理Spanne的点击事件
                view.setOnTouchListener(new LinkMovementTouchListener());
            }
            if (view instanceof UCollapsibleTextView) {
                if (isAppend) {
                    ((UCollapsibleTextView) view).append(mtxt);
                } else {
                    ((UCollapsibleTextView) view).setText(mtxt);
                }
            } else {
                if (isAppend) {
                    ((TextView) view).append(mtxt);
                } else {
                    ((TextView) view).setText(mtxt);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * The passed drawable is ignored and replaced by whatever WeUtils.loadImage returns for the
     * file name and requested size; bounds then follow its intrinsic width. Example with a 1080 px
     * wide screen (limit 810): width 20 is widened to 30 and keeps its height, width 500 keeps its
     * own size, and width 900 is drawn at 48 by 48.
     */
    public static Drawable setDrawable(Context context, Drawable drawable, String name, int width, int height) {
        drawable = WeUtils.loadImage(context.getResources(), name, width, height);
        if (drawable.getIntrinsicWidth() <= 30) {
            drawable.setBounds(0, 0, 30, drawable.getIntrinsicHeight());
        } else if (drawable.getIntrinsicWidth() > 30 && drawable.getIntrinsicWidth() < context.getResources().getDisplayMetrics().widthPixels * 3 / 4) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        } else {
            drawable.setBounds(0, 0, 48, 48);
        }
        return drawable;
    }

    /**
     * 得到图片地址
     */
    public static Drawable setImgDrawable(Context context, Drawable drawable, StringBuffer name, String path) {
        // name works as an output buffer: the sns directory path and the part of path after "://"
        // are appended to whatever it already holds, so the caller reads the local path from it
        // afterwards.
        String pa = DirManager.getInstance(WeApp.get()).getPath("sns");
        name.append(pa).append(path.split("://")[1]);
        File file = new File(name.toString());
        // An existing file is loaded with an 80 dp square request and sized by setDrawable; a
        // missing file gets the picerror icon at its own size. The drawable argument is never
        // read.
        if (file.exists()) {
            int size = (int) Utils.dipToPx(context, 80);
            drawable = setDrawable(context, drawable, name.toString(), size, size);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.picerror);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /**
     * 处理SNS表情转化
     */
    public static SpannableStringBuilder getSpannableStringBuilder_Sns(View view, String temp) {
        // Only the view's context is used. Unlike setHtmlString, this sets nothing on the view,
        // swaps no spans and adds no smiley spans; it returns the parser output directly.
        final Context context = view.getContext();
        final EmotionParser tParser = EmotionParser.getInstance(context);

        // Here the match stops before the slash after face and no space is inserted, so the hi.gif
        // tag becomes "/hi" rather than " /hi".
        temp = temp.replaceAll("<img[^>]*src='/[^>]*/[^>]*/[^>]*/face", "");
        temp = temp.replaceAll(".gif'>", "");
        SpannableStringBuilder htmlSpanned = (SpannableStringBuilder) android.text.Html.fromHtml(temp, new android.text.Html.ImageGetter() {
            public Drawable getDrawable(String source) {
                // Lookup goes through getDrawable on the file name rather than getEmotion as in
                // setHtmlString, and icons are a fixed 16 dp square regardless of text size.
                int resId = tParser.getDrawable(WeUtils.getFileName(source));
                Drawable drawable = null;
                if (resId != 0) {
                    int textSize = (int) Utils.dipToPx(context, 16);
                    drawable = context.getResources().getDrawable(resId);
                    drawable.setBounds(0, 0, textSize, textSize);
                } else if(WeUtils.getFileName(source).endsWith("link16")) {
                    int textSize = (int) Utils.dipToPx(context, 16);
                    drawable = context.getResources().getDrawable(R.drawable.link);
                    drawable.setBounds(0, 0, textSize, textSize);
                }
                return drawable;
            }

        }, null);

        return htmlSpanned;
    }

    /**
     * Edits the given Editable in place (it must be a SpannableStringBuilder) and returns its
     * plain text. Emoticon spans become bracketed labels, link16 icons vanish, and link spans
     * become their URL or, for "#", their own visible text.
     */
    public static String htmlToString(Context context, Editable html) {
        SpannableStringBuilder buf = (SpannableStringBuilder) html;
        final EmotionParser tParser = EmotionParser.getInstance(context);
        ImageSpan[] imageSpan = buf.getSpans(0, buf.length(), ImageSpan.class);
        // Span positions are read again after every edit, because each insertion or deletion
        // shifts the spans that follow it.
        for (ImageSpan is : imageSpan) {
            String filePath = is.getSource();
            if(!filePath.endsWith("link16")) {
                int find = -1;
                // The drawable id for the source is matched to an index in imgId, and the label at
                // that index in send_sns_strings replaces the span. A source with no match is left
                // alone, so its underlying character stays in the output.
                int resId = tParser.getDrawable(filePath);
                for (int i=0; i<imgId.length; i++) {
                    if(imgId[i] == resId) {
                        find = i;
                        break;
                    }
                }
                if(find != -1) {
                    // The label is inserted at the span start before deleting, which relies on the
                    // span being exclusive at its start so the new text falls outside it. Example:
                    // "ab" plus an icon over 2..3; inserting "[你好]" at 2 moves the span to 6..7,
                    // and deleting that range leaves "ab[你好]".
                    buf.insert(buf.getSpanStart(is), send_sns_strings[find]);
                    buf.delete(buf.getSpanStart(is), buf.getSpanEnd(is));
                }
            } else {
                // The link icon is removed with no text left in its place.
                buf.delete(buf.getSpanStart(is), buf.getSpanEnd(is));
            }
        }

        // IconSpans go through the same lookup and replacement steps as the ImageSpans above.
        IconSpan[] iconSpans = buf.getSpans(0, buf.length(), IconSpan.class);
        for (IconSpan is : iconSpans) {
            String filePath = is.getSource();
            if(!filePath.endsWith("link16")) {
                int find = -1;
                int resId = tParser.getDrawable(filePath);
                for (int i=0; i<imgId.length; i++) {
                    if(imgId[i] == resId) {
                        find = i;
                        break;
                    }
                }
                if(find != -1) {
                    buf.insert(buf.getSpanStart(is), send_sns_strings[find]);
                    buf.delete(buf.getSpanStart(is), buf.getSpanEnd(is));
                }
            } else {
                buf.delete(buf.getSpanStart(is), buf.getSpanEnd(is));
            }
        }

        WeUrlSpan[] urlSpans = buf.getSpans(0, buf.length(), WeUrlSpan.class);
        for (WeUrlSpan urlSpan : urlSpans) {
            // A "#" URL keeps the span's visible text: a copy is inserted before it and the
            // original is deleted. Any other URL replaces the visible text, so link text "here"
            // pointing at URL U becomes U.
            if(urlSpan.getURL().equals("#")) {
                String urlTx = buf.subSequence(buf.getSpanStart(urlSpan), buf.getSpanEnd(urlSpan)).toString();
                buf.insert(buf.getSpanStart(urlSpan), urlTx);
            } else {
                buf.insert(buf.getSpanStart(urlSpan), urlSpan.getURL());
            }
            buf.delete(buf.getSpanStart(urlSpan), buf.getSpanEnd(urlSpan));
        }
        // toString drops every remaining span, so only characters reach the caller.
        return buf.toString();
    }

    /**显示emotion第一页*/
    public static int[] imgId1 = {
            R.drawable.bq_hi,
            R.drawable.bq_bye,
            R.drawable.bq_wx,
            R.drawable.bq_dx,
            R.drawable.bq_tx,
            R.drawable.bq_hanx,
            R.drawable.bq_huaix,
            R.drawable.bq_zk,
            R.drawable.bq_yun,
            R.drawable.bq_lh,
            R.drawable.bq_xu,
            R.drawable.bq_yw,
            R.drawable.bq_wq,
            R.drawable.bq_tp,
            R.drawable.bq_she,
            R.drawable.bq_qdl,
            R.drawable.bq_qq,
            R.drawable.bq_ng,
            R.drawable.bq_ll,
            R.drawable.bq_kun,
            R.drawable.selector_emo_del_btn
    };

    /**显示emotion第二页*/
    public static int[] imgId2 = {
            R.drawable.bq_keai,
            R.drawable.bq_kl,
            R.drawable.bq_jy,
            R.drawable.bq_jk,
            R.drawable.bq_hq,
            R.drawable.bq_fad,
            R.drawable.bq_haix,
            R.drawable.bq_gg,
            R.drawable.bq_dk,
            R.drawable.bq_chuh,
            R.drawable.bq_deyi,
            R.drawable.bq_sa,
            R.drawable.bq_fn,
            R.drawable.bq_bs,
            R.drawable.bq_bz,
            R.drawable.bq_cool,
            R.drawable.bq_am,
            R.drawable.bq_by,
            R.drawable.bq_cah,
            R.drawable.bq_shui,
            R.drawable.selector_emo_del_btn
    };

    /**显示emotion第三页*/
    public static int[] imgId3 = {
            R.drawable.bq_ok,
            R.drawable.bq_no,
            R.drawable.bq_qiang,
            R.drawable.bq_ruo,
            R.drawable.bq_cj,
            R.drawable.bq_gz,
            R.drawable.bq_sl,
            R.drawable.bq_ws,
            R.drawable.bq_qt,
            R.drawable.bq_gy,
            R.drawable.bq_yb,
            R.drawable.bq_bq,
            R.drawable.bq_bt,
            R.drawable.bq_jl,
            R.drawable.bq_qiaod,
            R.drawable.bq_zt,
            R.drawable.bq_tu,
            R.drawable.bq_lw,
            R.drawable.bq_fan,
            R.drawable.bq_je,
            R.drawable.selector_emo_del_btn
    };

    /**显示emotion第四页*/
    public static int[] imgId4 = {
            R.drawable.bq_cy,
            R.drawable.bq_fed,
            R.drawable.bq_fl,
            R.drawable.bq_kkl,
            R.drawable.bq_sk,
            R.drawable.bq_yhh,
            R.drawable.bq_zhh,
            R.drawable.bq_zm,
            R.drawable.bq_ax,
            R.drawable.bq_xs,
            R.drawable.bq_dao,
            R.drawable.bq_hb,
            R.drawable.bq_kf,
            R.drawable.bq_pj,
            R.drawable.bq_xg,
            R.drawable.bq_lq,
            R.drawable.bq_ppq,
            R.drawable.bq_sd,
            R.drawable.bq_ty,
            R.drawable.bq_yl,
            R.drawable.selector_emo_del_btn
    };


}
