/*
 * Makes clickable spans in a TextView respond to touch. On press it selects the span under the
 * finger, and on release it calls that span's onClick. It consumes the event only when a span is
 * hit, so other touches fall through to the view's own handling. setHtmlString attaches it when
 * asked to.
 */
package com.telvanex.framework.common;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class LinkMovementTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean isSpannable = false;

        int action = event.getAction();

        // Only press and release are handled. Move, cancel and every other action return false.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            //能够点击表情
            CharSequence text = ((TextView) v).getText();
            // Non-spannable text is copied into a new Spannable, so selection changes made on it
            // never reach the view's text.
            Spannable buffer = text instanceof Spannable
                    ? (Spannable) text
                    : Spannable.Factory.getInstance().newSpannable(text);

            TextView widget = (TextView) v;
            // Converts view coordinates to layout coordinates. A touch at x 50 with total left
            // padding 10 and no scroll maps to 40.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    link[0].onClick(widget);
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));
                }

                isSpannable = true;
            } else {
                Selection.removeSelection(buffer);
                isSpannable = false;
            }
        }

        return isSpannable;
    }

}
