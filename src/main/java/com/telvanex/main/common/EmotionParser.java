package com.telvanex.main.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.widget.emoj.IconSpan;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对消息中的文字表情进行解析，转换为表情图标
 *
 */
public class EmotionParser {

    private static EmotionParser sInstance;
    private final Context mContext;
    private final String[] mSmileyTexts;
    private final Pattern mPattern;
    private final Pattern mPatternSns;
    private final Pattern mPatteernSnsReceive;
    private final HashMap<String, Integer> mSmileyToRes;
    private Map<String, String> emotionMapping = new HashMap<>();
    private Map<String, String> htmlEmotionMapping = new HashMap<>();
    private Map<Integer, String> resIdMappingSns = new HashMap<>();
    private Map<String, String> emotionSnsReciveMapping = new HashMap<>();
    private Map<String, Integer> snsEmotionMap = new HashMap<>();
    public int[] DEFAULT_SMILEY_RES_IDS;

    public static EmotionParser getInstance(Context context){
        if (sInstance == null){
            sInstance = new EmotionParser(context);
        }
        return sInstance;
    }

    private EmotionParser(Context context) {
        mContext = context.getApplicationContext();
        mSmileyTexts = EmotesUtils.strings;
        DEFAULT_SMILEY_RES_IDS = EmotesUtils.getImageId(mContext);
        mSmileyToRes = buildSmileyToRes();
        mPattern = buildPattern();
        mPatternSns = buildPatternSns();
        mPatteernSnsReceive = buildPatternSnsReceive();
        
        for (int id = 0; id < EmotesUtils.send_sns_strings.length; id++) {
        	emotionMapping.put(EmotesUtils.send_sns_strings[id], EmotesUtils.strings[id]);
        	htmlEmotionMapping.put(EmotesUtils.send_sns_strings[id], EmotesUtils.html_strings[id]);
        	emotionSnsReciveMapping.put(EmotesUtils.receive_sns_strings[id], EmotesUtils.strings[id]);
        	resIdMappingSns.put(DEFAULT_SMILEY_RES_IDS[id], EmotesUtils.send_sns_strings[id]);
        }
        initSnsEmotion();
    }

    /**
     * Builds the hashtable we use for mapping the string version
     * of a smiley (e.g. ":-)") to a resource ID for the icon version.
     */
    private HashMap<String, Integer> buildSmileyToRes() {
        if (DEFAULT_SMILEY_RES_IDS.length != mSmileyTexts.length) {
            // Throw an exception if someone updated DEFAULT_SMILEY_RES_IDS
            // and failed to update the smiley texts
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, Integer> smileyToRes =
            new HashMap<String, Integer>(mSmileyTexts.length);
        for (int i = 0; i < mSmileyTexts.length; i++) {
            smileyToRes.put(mSmileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
        }

        return smileyToRes;
    }

    /**
     * Builds the regular expression we use to find smileys in 
     * EmotesUtils.strings.
     */
    private Pattern buildPattern() {
        StringBuilder patternString = new StringBuilder(mSmileyTexts.length * 3);

        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        patternString.append('(');
        for (String s : mSmileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    private Pattern buildPatternSns() {
        StringBuilder patternString = new StringBuilder();

        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        patternString.append('(');
        for (String s : EmotesUtils.send_sns_strings) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }

    private Pattern buildPatternSnsReceive() {
        StringBuilder patternString = new StringBuilder();

        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        patternString.append('(');
        for (String s : EmotesUtils.receive_sns_strings) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    /** 
     * Adds ImageSpans to a CharSequence that replace textual emoticons such 
     * as :-) with a graphical version. 
     * 
     * @param text A CharSequence possibly containing emoticons
     * @return A CharSequence annotated with ImageSpans covering any 
     *         recognized emoticons.
     */
    public CharSequence addSmileySpans(CharSequence text) {
    	return addSmileySpans(text, -1);
    }
    
    
    /** 
     * Adds ImageSpans to a CharSequence that replace textual emoticons such 
     * as :-) with a graphical version. 
     * 
     * @param text A CharSequence possibly containing emoticons
     * @return A CharSequence annotated with ImageSpans covering any 
     *         recognized emoticons.
     */
    public CharSequence addSmileySpans(CharSequence text, int spansize) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
        	int targerSize = spansize;
        	if (targerSize == 0 || targerSize == -1) {
        		targerSize = (int) Utils.dipToPx(mContext, 17);
        	} 
            
        	int resId = mSmileyToRes.get(matcher.group());
            IconSpan is = new IconSpan(mContext, resId);
            Drawable d = is.getDrawable();
            d.setBounds(0, 0, targerSize, targerSize);
            builder.setSpan(new ImageSpan(d), matcher.start(), matcher.end(), 
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return builder;
    }

    public CharSequence addSpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        int offset = 0;
        while (matcher.find()) {
            StringBuffer span = new StringBuffer();
            span.append("<SPAN>").append(matcher.group()).append("</SPAN>");
            builder.delete(matcher.start() + offset, matcher.end() + offset);
            builder.insert(matcher.start() + offset, span);
            // keep later matches aligned with the grown builder
            offset += span.length() - matcher.group().length();
        }

        return builder;
    }
    
    
    public CharSequence addSpansSns(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPatternSns.matcher(text);
        while (matcher.find()) {
            String t = matcher.group();
            StringBuffer span = new StringBuffer();
            span.append(emotionMapping.get(t));
            builder.delete(matcher.start(), matcher.end());
            builder.insert(matcher.start(), span);
            
            matcher = matcher.reset(builder.toString());
        }

        return builder;
    }
    
    public CharSequence addSpansSnsHtml(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPatternSns.matcher(text);
        while (matcher.find()) {
            String t = matcher.group();
            StringBuffer span = new StringBuffer();
            span.append(htmlEmotionMapping.get(t));
            builder.delete(matcher.start(), matcher.end());
            builder.insert(matcher.start(), span);
            
            matcher = matcher.reset(builder.toString());
        }

        return builder;
    }
    
    public String parseEmotion(String text) {
    	SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPatternSns.matcher(text);
        while (matcher.find()) {
            String t = matcher.group();
            StringBuffer span = new StringBuffer();
            span.append(emotionMapping.get(t));
            builder.delete(matcher.start(), matcher.end());
            builder.insert(matcher.start(), span);
            
            matcher = matcher.reset(builder.toString());
        }

        return builder.toString();
    }
    
    public CharSequence emotionStringToSns(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = mPattern.matcher(text);
        while (matcher.find()) {
            int resId = mSmileyToRes.get(matcher.group());
            builder.delete(matcher.start(), matcher.end());
            builder.insert(matcher.start(), resIdMappingSns.get(resId));
            
            matcher = matcher.reset(builder.toString());
        }

        return builder;
    }
    
    public int getDrawable(CharSequence text) {
    	Integer id = 0;
    	Matcher matcher = mPatteernSnsReceive.matcher(text);
    	while (matcher.find()) {
    		 id = mSmileyToRes.get(emotionSnsReciveMapping.get(matcher.group()));
    	}
    	
		return id;
    }
    
    private void initSnsEmotion() {
        for (int i = 0; i < EmotesUtils.strings.length; i++) {
            snsEmotionMap.put(EmotesUtils.strings[i],
                    EmotesUtils.getImageId(mContext)[i]);
        }
    }
    
    public int getEmotion( CharSequence text) {
        Object obj = snsEmotionMap.get(text);
        return obj == null ? 0 : snsEmotionMap.get(text);
    }
    
}
