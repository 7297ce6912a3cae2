package com.telvanex.main.common;

/**
 * Matching used by the index bars of the contact lists.
 */
public class StringMatcher {

    /**
     * True when value starts with keyword, ignoring case; e.g. a row whose pinyin begins with
     * "z" matches the section "Z".
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null || keyword.length() > value.length()) {
            return false;
        }
        return value.regionMatches(true, 0, keyword, 0, keyword.length());
    }
}
