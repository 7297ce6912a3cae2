package com.telvanex.main.model.history;

/**
 * One entry of a public account's message history. The type ("TEXT", "PICTURE" or
 * "TEXTPICTURE") tells which subclass it is; the date is "yyyy-MM-dd HH:mm:ss" text.
 */
public class HistoryBase {

    private String type;
    private String date;

    public HistoryBase() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * An image of a history entry; its value is the address the image is loaded from.
     */
    public static class Image {

        private String value;

        public Image(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
