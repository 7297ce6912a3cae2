/*
 * Sends a long press on the text input to the component's long-click action and returns true, so
 * the press counts as consumed and no click follows.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeInputTextLongClickListener implements View.OnLongClickListener {
    final WeInputText inputText;

    WeInputTextLongClickListener(WeInputText wit) {
        inputText = wit;
    }

    @Override
    public final boolean onLongClick(View v) {
        inputText.mComponent.getLongClick().fire(v, null);
        return true;
    }
}
