/*
 * Pushes one count to every view registered under a key in the manager's namedViews map. The map
 * holds references to the views, so views that have already been released are skipped.
 */
package com.telvanex.framework.manager;

import android.view.View;

import com.telvanex.framework.mapp.Mapp;

import java.lang.ref.Reference;
import java.util.Collection;
import java.util.Map;

final class ShowNumBroadcast implements Runnable {
    final ShowNumManager manager;
    final String key;
    final int num;

    ShowNumBroadcast(ShowNumManager manager, String key, int num){
        this.manager = manager;
        this.key = key;
        this.num = num;
    }

    @Override
    public final void run() {
        Map views = (Map) manager.namedViews.get(key);
        if(views != null){
            for(Reference reference : (Collection<Reference>) views.values()){
                // A cleared reference yields null, which fails the instanceof check below, as does
                // any view that does not implement IShowNum.
                View view = (View) reference.get();
                if(view instanceof Mapp.IShowNum){
                    ((Mapp.IShowNum)view).showNum(num);
                }
            }
        }
    }
}
