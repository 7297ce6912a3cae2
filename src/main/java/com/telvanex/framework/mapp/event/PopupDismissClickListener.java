/*
 * Forwards a tap to the click action of the tapped view's component, then dismisses the given
 * popup if it is still showing. The view must implement Mapp.IDefine or the cast throws
 * ClassCastException.
 */
package com.telvanex.framework.mapp.event;

import android.view.View;
import android.widget.PopupWindow;

import com.telvanex.framework.mapp.Mapp;

final class PopupDismissClickListener implements View.OnClickListener {

    final FunctionEvent event;
    final PopupWindow popupWindow;

    PopupDismissClickListener(FunctionEvent event, PopupWindow popupWindow) {
        this.event = event;
        this.popupWindow = popupWindow;
    }

    @Override
    public final void onClick(View v) {
        Mapp.IDefine iDefine = (Mapp.IDefine) v;
        // The action fires before the dismissal, with null as its second argument; a null popup
        // skips the dismissal.
        iDefine.getComponent().getClick().fire(v, null);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
