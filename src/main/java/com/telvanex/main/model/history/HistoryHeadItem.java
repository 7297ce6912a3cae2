/*
 * Holds the lead article's picture, title and link. The picture is a public field set directly,
 * while title and link use accessors, and HistorySonList reuses all three for the further
 * articles.
 */
package com.telvanex.main.model.history;

/**
 * The lead article of a multi-article (TEXTPICTURE) history entry.
 */
public class HistoryHeadItem {

    public HistoryBase.Image image;

    private String title;
    private String link;

    public HistoryHeadItem() {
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
