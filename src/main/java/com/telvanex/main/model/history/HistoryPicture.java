package com.telvanex.main.model.history;

/**
 * A single-article history entry with a picture (type "PICTURE"): a text entry's title and
 * content, with a picture and a link.
 */
public class HistoryPicture extends HistoryPureText {

    public HistoryBase.Image image;

    private String link;

    public HistoryPicture() {
        super();
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
