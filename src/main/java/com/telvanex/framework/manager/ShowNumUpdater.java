/*
 * Posted by ShowNumManager to show a ShowNum's count in a view. The count is read when the task
 * runs, so increments made before then appear. The view must implement Mapp.IShowNum.
 */
package com.telvanex.framework.manager;

import android.view.View;

import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.ShowNum;

final class ShowNumUpdater implements Runnable {
    final ShowNumManager manager;
    final View view;
    final ShowNum showNum;

    ShowNumUpdater(ShowNumManager manager, View view, ShowNum showNum) {
        this.manager = manager;
        this.view = view;
        this.showNum = showNum;
    }

    @Override
    public final void run() {
        ((Mapp.IShowNum) view).showNum(showNum.getNum());
    }

}
