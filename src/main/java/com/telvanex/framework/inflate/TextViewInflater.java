/*
 * Base class for the text inflaters: it creates a WeText and fills setterMap with setters for text
 * style, size limits, ems and length, each keyed by a property name. ButtonViewInflater,
 * InputTextViewInflater and the classes built on them inherit this map and add to it in their own
 * constructors.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.setter.MaxEmsSetter;
import com.telvanex.framework.setter.MaxHeightSetter;
import com.telvanex.framework.setter.MaxLengthSetter;
import com.telvanex.framework.setter.MaxWidthSetter;
import com.telvanex.framework.setter.MinEmsSetter;
import com.telvanex.framework.setter.MinHeightSetter;
import com.telvanex.framework.setter.MinWidthSetter;
import com.telvanex.framework.setter.TextBoldSetter;
import com.telvanex.framework.setter.TextColorSetter;
import com.telvanex.framework.setter.TextDecorationSetter;
import com.telvanex.framework.setter.TextSizeSetter;
import com.telvanex.framework.setter.TextSkewSetter;
import com.telvanex.framework.widget.WeText;

class TextViewInflater extends ViewInflater {

    /**
     * Java runs this constructor before any subclass constructor, so entries added by a subclass
     * go into a map that already holds these.
     */
    TextViewInflater() {
        setterMap.put("color", new TextColorSetter());
        setterMap.put("font-size", new TextSizeSetter());
        setterMap.put("font-weight", new TextBoldSetter());
        setterMap.put("font-style", new TextSkewSetter());
        setterMap.put("text-decoration", new TextDecorationSetter());
        // 处理maxwidth
        setterMap.put("max_width", new MaxWidthSetter());
        setterMap.put("max_height", new MaxHeightSetter());
        setterMap.put("min_width", new MinWidthSetter());
        setterMap.put("min_height", new MinHeightSetter());
        // 特殊
        setterMap.put("max_ems", new MaxEmsSetter());
        setterMap.put("min_emd", new MinEmsSetter());
        setterMap.put("min_ems", new MinEmsSetter());
        // Maps the max_length key to a MaxLengthSetter, the last entry added by this constructor.
        setterMap.put("max_length", new MaxLengthSetter());
    }

    /**
     * Subclasses override only this method to return their own widget while keeping the setters
     * registered above.
     */
    @Override
    protected View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeText(context, component);
    }

}
