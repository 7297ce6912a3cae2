/*
 * Delivers the count of one ShowNum element to a single IShowNum target when run; the count is
 * read at run time, not when the task is built.
 */
package com.telvanex.framework.manager;

import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.ShowNum;

final class ShowNumUpdate implements Runnable {
    final ShowNumManager manager;
    final Mapp.IShowNum target;
    final ShowNum data;

    ShowNumUpdate(ShowNumManager manager, Mapp.IShowNum target, ShowNum data){
        this.manager = manager;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void run() {
        target.showNum(data.getNum());
    }
}
