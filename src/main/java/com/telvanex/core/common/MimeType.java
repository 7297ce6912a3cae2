package com.telvanex.core.common;

/**
 * File kinds by extension, given with or without the leading dot, in any case.
 */
public class MimeType {
    private static final String regImage = "(?i)\\.?(jpg|jpeg|png|gif|bmp|webp)";
    public static final String regDoc = "(?i)\\.?(doc|docx|txt|rtf|wps)";
    public static final String regPdf = "(?i)\\.?pdf";
    public static final String regPpt = "(?i)\\.?(ppt|pptx)";
    public static final String regXls = "(?i)\\.?(xls|xlsx)";
    public static final String regZip = "(?i)\\.?(zip|rar|7z|gz|tar)";
    public static final String regMedia = "(?i)\\.?(mp3|wav|amr|aac|mp4|3gp|avi|mov|wmv|flv|rmvb)";

    /**
     * 1 for an image extension, 0 for anything else (null included).
     */
    public static int getMimeType(String ext) {
        return ext != null && ext.matches(regImage) ? 1 : 0;
    }
}
