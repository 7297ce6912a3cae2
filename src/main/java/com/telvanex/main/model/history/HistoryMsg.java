package com.telvanex.main.model.history;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a public account's message history as the server returned it.
 */
public class HistoryMsg {

    public List<HistoryBase> list = new ArrayList<HistoryBase>();

    private String returncode;
    private int total;
    private int totalpage;

    public HistoryMsg() {
    }

    public void setReturncode(String returncode) {
        this.returncode = returncode;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotalpage(int totalpage) {
        this.totalpage = totalpage;
    }
}
