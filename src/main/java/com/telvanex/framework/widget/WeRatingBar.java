/*
 * FlexibleRatingBar configured from the component's disable, number, rating and stepsize
 * attributes, whose displayed rating can later be replaced through setValue.
 */
package com.telvanex.framework.widget;

import android.content.Context;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;

public class WeRatingBar extends FlexibleRatingBar implements IValueSetter, Mapp.IDefine {
    private Component component;

    public WeRatingBar(Context context) {
        super(context);
    }

    public WeRatingBar(Context context, Component component) {
        super(context);
        this.component = component;
        String disable = component.getAttribute("disable");
        String number = component.getAttribute("number");
        String rating = component.getAttribute("rating");
        String stepsize = component.getAttribute("stepsize");
        // Only the exact lowercase string "true" makes the bar an indicator that the user cannot
        // change.
        setIsIndicator("true".equals(disable));
        // Missing or unparseable attributes fall back to 5 stars, a rating of 0 and a step of 1.
        setNumStars(Utils.tryParse(number, 5));
        setRating(Utils.tryParse(rating, 0f));
        setStepSize(Utils.tryParse(stepsize, 1f));
        // Unfilled stars get colour 0 normally and when pressed, and each star is a five-vertex
        // unrotated polygon with a 5dp stroke.
        setColorFillOff(0);
        setColorFillPressedOff(0);
        setPolygonRotation(0);
        setPolygonVertices(5);
        setStrokeWidth((int) Utils.dipToPx(context, 5f));
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public void setValue(Object value) {
        // Null is ignored; a non-numeric value such as "abc" parses to a rating of 0.
        if (value != null) {
            setRating(Utils.tryParse(value.toString().trim(), 0f));
        }
    }
}
