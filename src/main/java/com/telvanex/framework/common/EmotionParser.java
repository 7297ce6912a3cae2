/*
 * Converts between three emoticon notations (slash codes like "/ok", bracketed labels like "[OK]"
 * and bare codes like "ok") and turns slash codes into image spans. getInstance builds the single
 * instance lazily. That instance fills its maps and compiled patterns from the parallel
 * EmotesUtils arrays by index, so each conversion is one regex scan plus map lookups. Methods that
 * replace text reset their matcher on the rebuilt string after every change. addSpans instead
 * keeps scanning the original text and shifts positions by a running offset.
 */
package com.telvanex.framework.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.widget.emoj.IconSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmotionParser {


    /**
     * The context
     */
    private final Context context;

    /**
     * Smiley resource IDs in the order of the emoticon text.
     */
    public int[] DEFAULT_SMILEY_RES_IDS;

    /**
     * An array of Emotions text.
     * 表情资源
     */
    private final String[] emotionCodes;

    /**
     * A HashMap from emotions text to smiley resource IDs.
     * 表情资源对应的ID
     */
    private final HashMap<String, Integer> smileyResIds;

    /**
     * A regular expression pattern matching emotion sequences.
     * 聊天编码匹配
     */
    private final Pattern emotionPattern;

    /**
     * sns发送表情匹配
     */
    private final Pattern sendSnsPattern;

    /**
     * sns接收表情匹配
     */
    private final Pattern receiveSnsPattern;

    private Map<String, String> sendSnsToCode = new HashMap<String, String>();

    private Map<Integer, String> resIdToSnsText = new HashMap<Integer, String>();

    private Map<String, String> receiveSnsToCode = new HashMap<String, String>();

    /**
     * performeCode 对应资源id
     */
    private Map<String, Integer> codeToResId = new HashMap<String, Integer>();

    /**
     * The array fields must be assigned before buildSmileyMap and buildEmotionPattern run, since
     * both methods read them.
     */
    private EmotionParser(Context context) {
        this.context = context.getApplicationContext();
        this.emotionCodes = EmotesUtils.strings;
        this.DEFAULT_SMILEY_RES_IDS = EmotesUtils.getImageId(context);
        smileyResIds = buildSmileyMap();
        emotionPattern = buildEmotionPattern();
        sendSnsPattern = buildSendSnsPattern();
        receiveSnsPattern = buildReceiveSnsPattern();
        for (int i = 0; i < EmotesUtils.send_sns_strings.length; i++) {
            sendSnsToCode.put(EmotesUtils.send_sns_strings[i], EmotesUtils.strings[i]);
            receiveSnsToCode.put(EmotesUtils.receive_sns_strings[i], EmotesUtils.strings[i]);
            resIdToSnsText.put(DEFAULT_SMILEY_RES_IDS[i], EmotesUtils.send_sns_strings[i]);
        }

        fillResIdMap();
    }

    /**
     * Builds and returns the smiley resource IDs map data structure.
     */
    private HashMap<String, Integer> buildSmileyMap() {
        // Guards the index pairing. A length mismatch stops construction with
        // IllegalStateException, so getInstance leaves instance null and the next call tries
        // again.
        if (DEFAULT_SMILEY_RES_IDS.length != emotionCodes.length) {
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }
        HashMap<String, Integer> map = new HashMap<String, Integer>(emotionCodes.length);
        for (int i = 0; i < emotionCodes.length; i++) {
            map.put(emotionCodes[i], DEFAULT_SMILEY_RES_IDS[i]);
        }
        return map;
    }

    /**
     * Builds and returns the smiley pattern data structure.
     */
    private Pattern buildEmotionPattern() {
        // Joins the quoted codes as "(\Q/hi\E|\Q/bye\E|...)" and swaps the trailing "|" for ")".
        // Pattern.quote stops any character in a code from acting as regex syntax. The array must
        // be non-empty, or the lone "(" is what gets replaced.
        StringBuilder patternString = new StringBuilder(emotionCodes.length * 3);
        patternString.append('(');
        for (String s : emotionCodes) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }


    /**
     * Same construction over the bracketed labels. Quoting matters here because "[" would
     * otherwise open a character class.
     */
    private static Pattern buildSendSnsPattern() {
        StringBuilder patternString = new StringBuilder();
        patternString.append('(');
        for (String s : EmotesUtils.send_sns_strings) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * Same construction over the bare codes, which getDrawable uses.
     */
    private static Pattern buildReceiveSnsPattern() {
        StringBuilder patternString = new StringBuilder();
        patternString.append('(');
        for (String s : EmotesUtils.receive_sns_strings) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        patternString.replace(patternString.length() - 1, patternString.length(), ")");
        return Pattern.compile(patternString.toString());
    }

    /**
     * codeToResId ends up holding the same code-to-drawable pairs as smileyResIds.
     */
    private void fillResIdMap() {
        for (int i = 0; i < EmotesUtils.strings.length; i++) {
            codeToResId.put(EmotesUtils.strings[i], EmotesUtils.getImageId(context)[i]);
        }
    }

    private static EmotionParser instance;

    /**
     * Created lazily on the first call. The application context of the context passed on that
     * call is kept for the life of the instance, and contexts passed on later calls are ignored.
     */
    public static EmotionParser getInstance(Context context) {
        if (instance == null) {
            instance = new EmotionParser(context);
        }
        return instance;
    }

    /**
     * A size of -1 selects the default icon size.
     */
    public CharSequence addSmileySpans(CharSequence text) {
        return addSmileySpans(text, -1);
    }

    /**
     * Adds ImageSpans to a CharSequence that replace textual emotion codes such as /hi with images.
     * 查找表情显示
     *
     * @param text
     * @param size    表情大小值，0或-1时使用默认大小
     * @return a CharSequence containing ImageSpans
     */
    public CharSequence addSmileySpans(CharSequence text, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = emotionPattern.matcher(text);

        while (matcher.find()) {
            // A size of 0 or -1 uses Utils.dipToPx(context, 17). Any other value is used directly
            // as the icon's side length.
            int iconSize = (size == 0 || size == -1) ? (int) Utils.dipToPx(context, 17) : size;
            String key = matcher.group();
            // The key is always present in smileyResIds because the pattern is built from the same
            // codes.
            Integer value = smileyResIds.get(key);
            Drawable db = new IconSpan(context, value).getDrawable();
            db.setBounds(0, 0, iconSize, iconSize);
            // The code text stays in the builder under the span, so match positions from the
            // original text still line up. In "hi /wx", for example, the span covers offsets 3 to
            // 6.
            builder.setSpan(new ImageSpan(db), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    /**
     * 查找并替换表情编码
     *
     * @param text
     * @return
     */
    public CharSequence addSpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = emotionPattern.matcher(text);
        int offset = 0;

        while (matcher.find()) {
            StringBuffer buffer = new StringBuffer();
            buffer.append("<SPAN>").append(matcher.group()).append("</SPAN>");
            // Matches come from the original text, so each position is shifted by how much earlier
            // wraps grew it. In "a/hi/wx", wrapping "/hi" adds 13 characters, so "/wx" found at 4
            // is edited at 17.
            builder.delete(matcher.start() + offset, matcher.end() + offset);
            builder.insert(matcher.start() + offset, buffer);
            offset += buffer.length() - matcher.group().length();
        }

        return builder;
    }

    public CharSequence addSpansSns(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = sendSnsPattern.matcher(text);
        while (matcher.find()) {
            String key = matcher.group();
            // Each label becomes its slash code, e.g. "[OK]" becomes "/ok". The matcher then
            // restarts on the edited text because the lengths differ. An inserted code contains a
            // slash, which no label does, so it is never matched again and the loop ends.
            StringBuffer buffer = new StringBuffer().append(sendSnsToCode.get(key));
            builder.delete(matcher.start(), matcher.end());
            builder.insert(matcher.start(), buffer);
            matcher = matcher.reset(builder.toString());
        }

        return builder;
    }

    public CharSequence emotionStringToSns(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = emotionPattern.matcher(text);
        while (matcher.find()) {
            String key = matcher.group();
            // Reverse of addSpansSns: a code maps to its drawable id, and that id maps to its
            // label, so "/ok" becomes "[OK]".
            int resId = smileyResIds.get(key);
            builder.delete(matcher.start(), matcher.end());
            builder.insert(matcher.start(), resIdToSnsText.get(resId));
            matcher = matcher.reset(builder.toString());
        }
        return builder;
    }

    public int getDrawable(CharSequence text) {
        Integer resId = 0;
        Matcher matcher = receiveSnsPattern.matcher(text);
        // Only the last match counts, so "hi bye" gives the drawable for "/bye". Text with no
        // match returns 0.
        while (matcher.find()) {
            String sns = matcher.group();
            String code = receiveSnsToCode.get(sns);
            resId = smileyResIds.get(code);
        }
        return resId;
    }

    public int getEmotion(CharSequence text) {
        // Looks up a whole code exactly. Only a String argument can equal the String keys, so any
        // other CharSequence type yields 0, as does an unknown code.
        return codeToResId.get(text) == null ? 0 : codeToResId.get(text);
    }

    public String parseEmotion(String text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = sendSnsPattern.matcher(text);
        // Same replacement as addSpansSns, but the result is a plain String, so any spans on the
        // input are dropped.
        while (matcher.find()) {
            String key = matcher.group();
            StringBuffer buffer = new StringBuffer().append(sendSnsToCode.get(key));
            builder.delete(matcher.start(), matcher.end());
            builder.insert(matcher.start(), buffer);
            matcher = matcher.reset(builder.toString());
        }
        return builder.toString();
    }
}
