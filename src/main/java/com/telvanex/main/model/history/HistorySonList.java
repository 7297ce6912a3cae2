package com.telvanex.main.model.history;

/**
 * One of the further articles of a multi-article (TEXTPICTURE) history entry.
 */
public class HistorySonList {

    public HistoryBase.Image image;

    private String title;
    private String link;

    public HistorySonList() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
