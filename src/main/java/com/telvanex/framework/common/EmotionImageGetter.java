/*
 * Turns image sources found in Html-parsed text into drawables sized to the text of the hosting
 * view. An emotion code known to the EmotionParser yields its resource, and a source whose file
 * name ends in "link16" yields the link drawable. Html calls getDrawable for each image tag, and
 * every call shares the parser, context and view fixed at construction.
 */
package com.telvanex.framework.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.R;
import com.telvanex.framework.widget.emoj.UCollapsibleTextView;

final class EmotionImageGetter implements Html.ImageGetter {
    final EmotionParser parser;
    final Context context;
    final View view;

    EmotionImageGetter(EmotionParser parser, Context context, View view) {
        this.parser = parser;
        this.context = context;
        this.view = view;
    }

    @Override
    public final Drawable getDrawable(String src) {
        Drawable drawable = null;
        // A result of 0 means the parser knows no emotion for this source; any other value is used
        // as a drawable resource id.
        final int resId = parser.getEmotion(src);
        if (resId != 0) {
            drawable = context.getResources().getDrawable(resId);
            if (view instanceof UCollapsibleTextView) {
                int sz = (int) ((UCollapsibleTextView) view).getTextSize();
                // Square bounds the size of the text make the icon one line tall; the cast
                // truncates, so a text size of 14.6f gives bounds 0,0,14,14.
                drawable.setBounds(0, 0, sz, sz);
            } else {
                int sz = (int) ((TextView) view).getTextSize();
                drawable.setBounds(0, 0, sz, sz);
            }
        } else if (Utils.getFileName(src) != null && Utils.getFileName(src).endsWith("link16")) {
            // Reached only when no emotion matched; a null file name skips this branch.
            drawable = context.getResources().getDrawable(R.drawable.link);
            if (view instanceof UCollapsibleTextView) {
                int sz = (int) ((UCollapsibleTextView) view).getTextSize();
                drawable.setBounds(0, 0, sz, sz);
            } else {
                int sz = (int) ((TextView) view).getTextSize();
                drawable.setBounds(0, 0, sz, sz);
            }
        }
        // Null is returned when neither case matches.
        return drawable;
    }
}
