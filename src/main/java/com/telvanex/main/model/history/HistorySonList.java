package com.telvanex.main.model.history;

/**
 * One of the further articles of a multi-article (TEXTPICTURE) history entry: an image, title and
 * link like the lead article.
 */
public class HistorySonList extends HistoryHeadItem {
}
