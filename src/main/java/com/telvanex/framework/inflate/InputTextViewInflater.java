/*
 * Base class for the input inflaters: it creates a WeInputText and adds placeholder and disabled
 * setters to TextViewInflater's. applyViewAttributes runs the parent's rule pass first, then
 * applies component attributes through the same setter map.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.css.PropertyValue;
import com.telvanex.framework.setter.AttributeSetter;
import com.telvanex.framework.setter.InputDisabledSetter;
import com.telvanex.framework.setter.InputPlaceholderSetter;
import com.telvanex.framework.widget.WeInputText;

import java.util.List;
import java.util.Map;

class InputTextViewInflater extends TextViewInflater {

    /**
     * TextViewInflater's constructor runs first, so these keys join the text setters in a single
     * map.
     */
    InputTextViewInflater() {
        setterMap.put("placeholder", new InputPlaceholderSetter());
        setterMap.put("disabled", new InputDisabledSetter());
    }

    @Override
    final void applyViewAttributes(List<List<PropertyValue>> allRule, Component component, View view) {
        // Runs before the loop, so attribute values are applied after the rule-based ones.
        super.applyViewAttributes(allRule, component, view);
        Map<String, String> attributes = component.getAttributes();
        if (attributes != null) {
            AttributeSetter setter;
            for (String key : attributes.keySet()) {
                setter = setterMap.get(key);
                // Attribute names without a setter are skipped; any registered key, such as color,
                // is also applied when it appears as an attribute.
                if(setter != null) {
                    setter.setViewAttr(view, attributes.get(key));
                }
            }
        }
    }

    @Override
    protected View getView(Context context, Component component, FragmentManager fragmentManager) {
        return new WeInputText(context, component);
    }

}
