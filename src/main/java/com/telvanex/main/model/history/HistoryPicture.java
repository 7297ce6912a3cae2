package com.telvanex.main.model.history;

/**
 * A single-article history entry with a picture (type "PICTURE").
 */
public class HistoryPicture extends HistoryBase {

    public HistoryBase.Image image;

    private String title;
    private String content;
    private String link;

    public HistoryPicture() {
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

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
