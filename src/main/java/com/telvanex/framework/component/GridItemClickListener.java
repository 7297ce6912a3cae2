/*
 * Routes a tap on a grid cell to the click action of that cell's own component. The cell's JSON
 * row, taken from the adapter at the tapped position, is passed along with the view.
 */
package com.telvanex.framework.component;

import android.view.View;
import android.widget.AdapterView;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.widget.WeGridItem;

import org.json.JSONObject;

/**
 * 组件[grid]子组件点击事件监听器
 *
 */
final class GridItemClickListener implements AdapterView.OnItemClickListener {

    final WeGrid grid;

    GridItemClickListener(WeGrid grid) {
        this.grid = grid;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on views that are not WeGridItem are ignored. The cast to Mapp.IDefine below relies
        // on WeGridItem providing getComponent.
        if (view instanceof WeGridItem) {
            JSONObject itemObj = (JSONObject) parent.getAdapter().getItem(position);
            Component gridItem = ((Mapp.IDefine) view).getComponent();
            // Cells whose component declares no click action do nothing.
            if (gridItem.getClick() != null) {
                gridItem.getClick().fire(view, itemObj);
            }
        }
    }

}
