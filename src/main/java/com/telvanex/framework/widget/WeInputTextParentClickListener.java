/*
 * Passes a click on the input to its parent view through performClick, so the clicked view must
 * have a View as its parent.
 */
package com.telvanex.framework.widget;

import android.view.View;

final class WeInputTextParentClickListener implements View.OnClickListener {
    final WeInputText inputText;

    WeInputTextParentClickListener(WeInputText wit) {
        inputText = wit;
    }

    @Override
    public final void onClick(View v) {
        ((View) v.getParent()).performClick();
    }
}
