/*
 * Switches the tabs component to whichever tab header was tapped. The tapped view must be a
 * WeTabItem, or the cast fails.
 */
package com.telvanex.framework.component;

import android.view.View;

import com.telvanex.framework.widget.WeTabItem;

/**
 * 组件[tabs]子组件tab页签点击事件监听器
 *
 */
final class TabsClickListener implements View.OnClickListener {

    final WeTabs tabs;

    TabsClickListener(WeTabs tabs) {
        this.tabs = tabs;
    }

    @Override
    public final void onClick(View v) {
        WeTabs.switchToTab(tabs, (WeTabItem) v);
    }

}
