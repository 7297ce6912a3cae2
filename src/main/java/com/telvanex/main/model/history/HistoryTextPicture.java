/*
 * History entry with a head item and a list of child entries, both created empty so neither is
 * null after construction.
 */
package com.telvanex.main.model.history;

import java.util.ArrayList;
import java.util.List;

public class HistoryTextPicture extends HistoryBase{
    public HistoryHeadItem headItem;
    public List<HistorySonList> list;

    public HistoryTextPicture(){
        super();
        this.headItem = new HistoryHeadItem();
        this.list = new ArrayList<HistorySonList>();
    }
}
