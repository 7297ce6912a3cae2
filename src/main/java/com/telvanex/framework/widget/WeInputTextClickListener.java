/*
 * Sends a click on the text input to its component's click action, passing the clicked view and
 * null.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeInputTextClickListener implements View.OnClickListener {
    final WeInputText inputText;

    WeInputTextClickListener(WeInputText wit) {
        inputText = wit;
    }

    @Override
    public final void onClick(View v) {
        inputText.mComponent.getClick().fire(v, null);
    }
}
