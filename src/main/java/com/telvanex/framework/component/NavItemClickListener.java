/*
 * Handles taps on nav items. For an item whose click has a function id, it stores parameters for
 * that function. It then either fires the click directly for a blank target, or marks the item
 * active and shows the function inside the nav.
 */
package com.telvanex.framework.component;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.ClickTarget;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeNavItem;

final class NavItemClickListener implements View.OnClickListener {
    final WeNav nav;

    NavItemClickListener(WeNav nav) {
        this.nav = nav;
    }

    @Override
    public final void onClick(View v) {
        WeNavItem navItem = (WeNavItem) v;
        Click click = navItem.getComponent().getClick();
        if (click != null) {
            String funId = click.getFunId();
            if (!TextUtils.isEmpty(funId)) {
                Component component = ((Mapp.IDefine) v).getComponent();
                // The item's own parameters are built first and then overlaid with those stored
                // for the nav's function, so on a key clash the nav's value wins. The merged
                // bundle is stored under the target function id.
                Bundle bundle = MappManager.getInstance(nav.getActivity())
                        .getParam(MappUtils.unionId(nav.mAppId, nav.mFunId));
                Bundle bundle_new = MappUtils.prepareParams(component);
                if (bundle != null) {
                    bundle_new.putAll(bundle);
                }
                MappManager.getInstance(nav.getActivity()).setParam(nav.mAppId, funId, bundle_new);
                // A blank-target click is fired as-is and leaves the active item and styling
                // unchanged.
                if (ClickTarget.BLANK.equals(click.getTarget())) {
                    click.fire(navItem, null);
                } else {
                    nav.resetNavItemCss();
                    nav.setViewCss(navItem, Component.State.ACTIVE);

                    nav.showFunction(funId);
                }
            }

        }
    }
}
