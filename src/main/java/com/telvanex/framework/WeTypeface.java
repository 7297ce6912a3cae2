/*
 * Loads the iconfont.ttf asset once into a static Typeface shared by all callers. Only the first
 * caller's context is used to load it, and later contexts are ignored.
 */
package com.telvanex.framework;

import android.content.Context;
import android.graphics.Typeface;

public class WeTypeface {
    private static Typeface typeface;


    public static Typeface getTypeface(Context context){
        if(typeface == null){
            typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        }
        return typeface;
    }
}
