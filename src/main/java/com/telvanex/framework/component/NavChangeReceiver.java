/*
 * Broadcast receiver that moves the nav bar to a function when asked. For the nav-change action,
 * it finds the nav item whose click targets the given function id, resets all item styles, marks
 * that item active, and shows the function. An empty or missing id, or no matching item, changes
 * nothing.
 */
package com.telvanex.framework.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;

final class NavChangeReceiver extends BroadcastReceiver {
    final WeNav nav;

    NavChangeReceiver(WeNav nav) {
        this.nav = nav;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "com.telvanex.action.ACTION_NAV_CHANGE":
                String funid = intent.getStringExtra("funid");
                if (!TextUtils.isEmpty(funid)) {
                    // Only children implementing Mapp.IDefine are checked. The loop stops at the
                    // first match, so later items with the same function id are never activated.
                    for (int i = 0; i < nav.navLayout.getChildCount(); i++) {
                        View view = nav.navLayout.getChildAt(i);
                        if (view instanceof Mapp.IDefine) {
                            Click click = ((Mapp.IDefine) view).getComponent()
                                    .getClick();
                            if (click != null && funid.equals(click.getFunId())) {
                                nav.resetNavItemCss();
                                nav.setViewCss(view, Component.State.ACTIVE);
                                nav.showFunction(funid);
                                break;
                            }
                        }
                    }
                }
                break;

            default:
        }
    }
}
