/*
 * A ClickableSpan that forwards a click on its text to every listener added to its public OnClick
 * handler. The constructors store the context and a CharacterStyle, and the three-argument form
 * also registers a listener; more can be added later through OnClick.
 */
package com.telvanex.main.common;

import android.content.Context;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.view.View;

import com.telvanex.main.listener.CommonEventHandler;
import com.telvanex.main.listener.CommonEventListener;

public class ObjectClickableSpan extends ClickableSpan {

    private CharacterStyle characterStyleObject;
    public CommonEventHandler OnClick = new CommonEventHandler();
    private Context context;

    public ObjectClickableSpan(Context cx, CharacterStyle styleObject)
    {
        characterStyleObject = styleObject;
        context = cx;
    }

    public ObjectClickableSpan(Context cx, CharacterStyle styleObject, CommonEventListener celClick)
    {
        this(cx, styleObject);
        OnClick.addListener(celClick);
    }

    @Override
    public void onClick(View widget) {
        // Listeners receive one array in the order widget, context, style, and must read it by
        // position.
        OnClick.fire(new Object[]{widget, context, characterStyleObject});
    }
}
