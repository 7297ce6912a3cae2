/*
 * Fires a slide component's click action with the JSON item bound to that particular slide. This
 * lets the handler know which slide was tapped.
 */
package com.telvanex.framework.component;

import android.view.View;

import com.telvanex.framework.mapp.Component;

import org.json.JSONObject;

/**
 * 组件[slides]子组件点击事件监听器
 *
 */
final class SlidesItemClickListener implements View.OnClickListener {

    final WeSlides slides;
    final Component component;
    final JSONObject item;

    SlidesItemClickListener(WeSlides slides, Component component, JSONObject item) {
        this.slides = slides;
        this.component = component;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        // getClick() is not null-checked, so the component must have a click action before this
        // listener is attached.
        component.getClick().fire(v, item);
    }

}
