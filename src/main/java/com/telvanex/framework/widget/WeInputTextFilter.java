/*
 * Stops all edits to the input: any inserted text is replaced with nothing, and a deletion is
 * replaced with the text it would remove, so the content stays the same.
 */
package com.telvanex.framework.widget;

import android.text.InputFilter;
import android.text.Spanned;

final class WeInputTextFilter implements InputFilter {
    final WeInputText inputText;

    WeInputTextFilter(WeInputText wit) {
        inputText = wit;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return source.length() > 0 ? "" : dest.subSequence(dstart, dend);
    }
}
