package com.telvanex.framework.common;

import android.content.Intent;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;

/**
 * A link in a message. It is drawn without underline and opens in the app's own web view; a "#"
 * link (such as an employee name) only marks text and opens nothing.
 */
public class WeUrlSpan extends URLSpan {

    public WeUrlSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        if ("#".equals(getURL())) {
            return;
        }
        Intent intent = new Intent(widget.getContext(), BaseActivity.class);
        intent.putExtra("_activity_type_", ActivityType.NATIVE_WEB.toString());
        intent.putExtra("url", getURL());
        widget.getContext().startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
