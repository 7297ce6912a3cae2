/*
 * Consumes an editor action only when it comes from an Enter key event and returns false for every
 * other action, so the text view's default handling still runs for IME action buttons.
 */
package com.telvanex.framework.widget;

import android.view.KeyEvent;
import android.widget.TextView;

final class WeInputTextEditorActionListener implements TextView.OnEditorActionListener {
    final WeInputText inputText;

    WeInputTextEditorActionListener(WeInputText wit) {
        inputText = wit;
    }

    @Override
    public final boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        // IME actions deliver no key event
        return event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
    }
}
