/*
 * Adds a title and content to the type and date of HistoryBase. HistoryPicture extends this class,
 * so picture entries carry the same title and content.
 */
package com.telvanex.main.model.history;

/**
 * A plain text history entry (type "TEXT").
 */
public class HistoryPureText extends HistoryBase {

    private String title;
    private String content;

    public HistoryPureText() {
        super();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
