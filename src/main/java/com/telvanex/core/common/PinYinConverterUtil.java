package com.telvanex.core.common;

import android.icu.text.Transliterator;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

public class PinYinConverterUtil {

    /**
     * The pinyin table: rows of {syllable, every character read so}, for the ranges the methods
     * below look up. Built once from ICU's Han-Latin transliteration without tone marks, which
     * gives each character its most common reading.
     */
    private static final String[][] a = buildTable();

    private static String[][] buildTable() {
        StringBuilder chars = new StringBuilder();
        for (char c = '\u4E00'; c <= '\u9FA5'; c++) {
            chars.append(c).append('\n');
        }
        for (char c = '\uF900'; c <= '\uFA2D'; c++) {
            chars.append(c).append('\n');
        }
        // One line in, one line out: line i of the result is the reading of character i.
        String[] readings = Transliterator.getInstance("Han-Latin; Latin-ASCII")
                .transliterate(chars.toString()).split("\n");
        Map<String, StringBuilder> rows = new TreeMap<String, StringBuilder>();
        for (int i = 0; i < readings.length && i * 2 < chars.length(); i++) {
            String syllable = readings[i].trim();
            if (!syllable.matches("[a-z]+")) {
                continue;
            }
            StringBuilder row = rows.get(syllable);
            if (row == null) {
                row = new StringBuilder();
                rows.put(syllable, row);
            }
            row.append(chars.charAt(i * 2));
        }
        String[][] table = new String[rows.size()][];
        int i = 0;
        for (Map.Entry<String, StringBuilder> row : rows.entrySet()) {
            table[i++] = new String[]{row.getKey(), row.getValue().toString()};
        }
        return table;
    }

    // Builds every combination of the sp-separated entries of sb1 followed by those of sb2
    public static StringBuffer combine(StringBuffer sb1, StringBuffer sb2, String sp) {
        StringBuffer result = new StringBuffer();
        String[] str1 = sb1.toString().split(sp);
        String[] str2 = sb2.toString().split(sp);
        int len1 = str1.length;
        int len2 = str2.length;
        for (int i=0;i<len2 && str2[i] != null;i++) {
            for (int j=0;j<len1 && str1[j] != null;j++) {
                // The output count is len1 times len2, so it multiplies with every character that
                // has several readings.
                result.append(str1[j]).append(str2[i]).append(sp);
            }
        }
        return result;
    }

    /**
     * Returns one reading per character: the full spelling, or only its first letter when
     * fullSpelling is false. Empty text gives an empty string.
     */
    public static String getPin(String text, boolean fullSpelling) {
        // Return null if text is null
        if (text == null) {
            return null;
        }
        StringBuffer pinyin = new StringBuffer();
        // Get char array
        char[] src = text.toCharArray();
        int len = src.length;
        byte[] bytes = new byte[2];
        // Iterate through each char of src, and get pinyin
        for (int i=0;i < len;i++) {
            try {
                // ASCII characters, GB2312's single bytes, are copied unchanged. A character that
                // GB2312 lacks also gives one byte, its replacement, and is looked up below.
                bytes = String.valueOf(src[i]).getBytes("GB2312");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (bytes.length == 1 && src[i] < 0x80) {
                pinyin.append(String.valueOf(src[i]));
                continue;
            }
            // Keep the char as it is if it is not a Chinese letter
            if (!((src[i] >= '\u4E00' && src[i] <= '\u9FA5') || (src[i] >= '\uF900' && src[i] <= '\uFA2D'))) {
                pinyin.append(String.valueOf(src[i]));
                continue;
            }
            // Check if we have matched in the pinyin table
            boolean match = false;
            int tableLen = a.length;
            // Loop through each line in the pinyin table
            for (int j=0;j < tableLen;j++) {
                // If src is in current line of the table, cat the pinyin to the end of pinyin
                if (a[j][1].indexOf(src[i]) != -1) {
                    if (fullSpelling) {
                        pinyin.append(a[j][0]);
                    } else {
                        pinyin.append(String.valueOf(a[j][0].charAt(0)));
                    }
                    match = true;
                    // Only the first row whose second column contains the character is used, so
                    // the result is a single string.
                    break;
                }
            }
            // If no match found in the table, then cat src to pinyin
            if (!match) {
                pinyin.append(String.valueOf(src[i]));
            }
        }
        return pinyin.toString();
    }

    /**
     * Returns every full-spelling combination, then every initial-letter combination, each ending
     * with sp.
     */
    public static String getPing(String text, String sp) {
        if (text == null) {
            return null;
        }
        StringBuffer pinyin = new StringBuffer();
        StringBuffer pinyinC = new StringBuffer();
        char[] src = text.toCharArray();
        int len = src.length;
        byte[] bytes = new byte[2];
        for (int i=0;i < len;i++) {
            try {
                bytes = String.valueOf(src[i]).getBytes("GB2312");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (bytes.length == 1 && src[i] < 0x80) {
                StringBuffer combined = combine(pinyin, new StringBuffer(String.valueOf(src[i])), sp);
                pinyin.delete(0, pinyin.length());
                // combine reads pinyin before it is cleared, so the clear must come after the
                // call.
                pinyin.append(combined);
                StringBuffer combinedC = combine(pinyinC, new StringBuffer(String.valueOf(src[i])), sp);
                pinyinC.delete(0, pinyinC.length());
                pinyinC.append(combinedC);
                continue;
            }
            if (!((src[i] >= '\u4E00' && src[i] <= '\u9FA5') || (src[i] >= '\uF900' && src[i] <= '\uFA2D'))) {
                StringBuffer combined = combine(pinyin, new StringBuffer(String.valueOf(src[i])), sp);
                pinyin.delete(0, pinyin.length());
                pinyin.append(combined);
                StringBuffer combinedC = combine(pinyinC, new StringBuffer(String.valueOf(src[i])), sp);
                pinyinC.delete(0, pinyinC.length());
                pinyinC.append(combinedC);
                continue;
            }
            boolean match = false;
            StringBuffer pinyinTmp = new StringBuffer();
            StringBuffer pinyinCTmp = new StringBuffer();
            int tableLen = a.length;
            // Unlike getPin, this loop does not stop at the first match. Every matching row adds
            // its own reading.
            for (int j=0;j < tableLen;j++) {
                if (a[j][1].indexOf(src[i]) != -1) {
                    pinyinTmp.append(a[j][0]).append(sp);
                    // The initial letter is always built alongside the full spelling, because both
                    // lists are returned.
                    pinyinCTmp.append(String.valueOf(a[j][0].charAt(0))).append(sp);
                    match = true;
                }
            }
            if (!match) {
                StringBuffer combined = combine(pinyin, new StringBuffer(String.valueOf(src[i])), sp);
                pinyin.delete(0, pinyin.length());
                pinyin.append(combined);
                StringBuffer combinedC = combine(pinyinC, new StringBuffer(String.valueOf(src[i])), sp);
                pinyinC.delete(0, pinyinC.length());
                pinyinC.append(combinedC);
            } else {
                StringBuffer combined = combine(pinyin, pinyinTmp, sp);
                pinyin.delete(0, pinyin.length());
                pinyin.append(combined);
                StringBuffer combinedC = combine(pinyinC, pinyinCTmp, sp);
                pinyinC.delete(0, pinyinC.length());
                pinyinC.append(combinedC);
            }
        }
        // Each combination ends with sp, so the initial-letter list joins the full list as one
        // sp-separated list. Example: text "ab" with sp "," gives "ab," from each buffer and
        // returns "ab,ab,".
        return pinyin.toString()+pinyinC.toString();
    }

    /**
     * Like getPing(String, String), but it returns only one list. That list holds full spellings
     * or first letters, as fullSpelling selects.
     */
    public static String getPing(String text, boolean fullSpelling, String sp) {
        // Return null if text is null
        if (text == null) {
            return null;
        }
        StringBuffer pinyin = new StringBuffer();
        // Get char array
        char[] src = text.toCharArray();
        int len = src.length;
        byte[] bytes = new byte[2];
        // Iterate through each char of src, and get pinyin
        for (int i=0;i < len;i++) {
            try {
                bytes = String.valueOf(src[i]).getBytes("GB2312");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            if (bytes.length == 1 && src[i] < 0x80) {
                StringBuffer combined = combine(pinyin, new StringBuffer(String.valueOf(src[i])), sp);
                pinyin.delete(0, pinyin.length());
                pinyin.append(combined);
                continue;
            }
            // Keep the char as it is if it is not a Chinese letter
            if (!((src[i] >= '\u4E00' && src[i] <= '\u9FA5') || (src[i] >= '\uF900' && src[i] <= '\uFA2D'))) {
                StringBuffer combined = combine(pinyin, new StringBuffer(String.valueOf(src[i])), sp);
                pinyin.delete(0, pinyin.length());
                pinyin.append(combined);
                continue;
            }
            // Check if we have matched in the pinyin table
            boolean match = false;
            StringBuffer pinyinTmp = new StringBuffer();
            int tableLen = a.length;
            // Loop through each line in the pinyin table, collecting every reading
            for (int j=0;j < tableLen;j++) {
                // If src is in current line of the table, cat the pinyin to the end of pinyinTmp
                if (a[j][1].indexOf(src[i]) != -1) {
                    if (fullSpelling) {
                        pinyinTmp.append(a[j][0]).append(sp);
                    } else {
                        pinyinTmp.append(String.valueOf(a[j][0].charAt(0))).append(sp);
                    }
                    match = true;
                }
            }
            // If no match found in the table, then cat src to pinyin
            if (!match) {
                StringBuffer combined = combine(pinyin, new StringBuffer(String.valueOf(src[i])), sp);
                pinyin.delete(0, pinyin.length());
                pinyin.append(combined);
            } else {
                StringBuffer combined = combine(pinyin, pinyinTmp, sp);
                pinyin.delete(0, pinyin.length());
                pinyin.append(combined);
            }
        }
        return pinyin.toString();
    }
}
