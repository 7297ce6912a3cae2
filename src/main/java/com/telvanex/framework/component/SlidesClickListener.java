/*
 * Fires a slide component's click action with no data item when its view is tapped.
 */
package com.telvanex.framework.component;

import android.view.View;

import com.telvanex.framework.mapp.Component;

/**
 * 组件[slides]子组件点击事件监听器
 *
 */
final class SlidesClickListener implements View.OnClickListener {

    final WeSlides slides;
    final Component component;

    SlidesClickListener(WeSlides slides, Component component) {
        this.slides = slides;
        this.component = component;
    }

    @Override
    public final void onClick(View v) {
        // getClick() is not null-checked, so the component must have a click action whenever this
        // listener is attached.
        component.getClick().fire(v, null);
    }

}
