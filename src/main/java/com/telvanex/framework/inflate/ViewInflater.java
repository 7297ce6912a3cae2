/*
 * Base inflater that creates a view for a component and maps style properties onto it through a
 * table of property names to setters. InflaterManager calls getView, then applyViewAttributes,
 * then applyLayoutParams with the parent. Subclasses override getView for their view type and
 * getParams for default sizing, and add entries to setterMap in their constructors. Properties
 * arrive as a list of sheets walked in order, so a property that appears several times is applied
 * once per occurrence in that order. GridLayout parents get extra handling for spans, percentage
 * weights and full-width cells.
 */
package com.telvanex.framework.inflate;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.css.PropertyValue;
import com.telvanex.framework.setter.AttributeSetter;
import com.telvanex.framework.setter.LayoutGravitySetter;
import com.telvanex.framework.setter.LayoutHeightSetter;
import com.telvanex.framework.setter.LayoutMarginBottomSetter;
import com.telvanex.framework.setter.LayoutMarginLeftSetter;
import com.telvanex.framework.setter.LayoutMarginRightSetter;
import com.telvanex.framework.setter.LayoutMarginSetter;
import com.telvanex.framework.setter.LayoutMarginTopSetter;
import com.telvanex.framework.setter.LayoutWidthSetter;
import com.telvanex.framework.setter.TextAlignSetter;
import com.telvanex.framework.setter.ValignSetter;
import com.telvanex.framework.setter.ViewAlphaSetter;
import com.telvanex.framework.setter.ViewBgColorSetter;
import com.telvanex.framework.setter.ViewPaddingBottomSetter;
import com.telvanex.framework.setter.ViewPaddingLeftSetter;
import com.telvanex.framework.setter.ViewPaddingRightSetter;
import com.telvanex.framework.setter.ViewPaddingSetter;
import com.telvanex.framework.setter.ViewPaddingTopSetter;
import com.telvanex.framework.setter.ViewVisibilitySetter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewInflater {
    /**
     * Maps property names to setters; names without an entry are ignored by both apply methods.
     * The map is protected so subclass constructors can add or replace entries.
     */
    protected Map<String, AttributeSetter> setterMap = new HashMap<>();

    /**
     * Registers the keys every inflater shares. A subclass constructor body runs after this one,
     * so its puts override any of these.
     */
    public ViewInflater() {
        setterMap.put("width", new LayoutWidthSetter());
        setterMap.put("height", new LayoutHeightSetter());
        setterMap.put("bgcolor", new ViewBgColorSetter());
        setterMap.put("align", new LayoutGravitySetter());
        setterMap.put("valign", new ValignSetter());
        setterMap.put("alpha", new ViewAlphaSetter());
        setterMap.put("display", new ViewVisibilitySetter());
        setterMap.put("margin", new LayoutMarginSetter());
        setterMap.put("margin-top", new LayoutMarginTopSetter());
        setterMap.put("margin-right", new LayoutMarginRightSetter());
        setterMap.put("margin-bottom", new LayoutMarginBottomSetter());
        setterMap.put("margin-left", new LayoutMarginLeftSetter());
        setterMap.put("padding", new ViewPaddingSetter());
        setterMap.put("padding-top", new ViewPaddingTopSetter());
        setterMap.put("padding-right", new ViewPaddingRightSetter());
        setterMap.put("padding-bottom", new ViewPaddingBottomSetter());
        setterMap.put("padding-left", new ViewPaddingLeftSetter());
        setterMap.put("text-align", new TextAlignSetter());
    }

    /**
     * Default for types such as View that need no special widget: an empty View with no content.
     */
    protected View getView(Context context, Component cmp, FragmentManager fragmentManager) {
        return new View(context);
    }

    /**
     * Builds layout params for the child under parent. getParams picks the params type, grid spans
     * are set first, then each matching setter's setLayoutParam runs. Property names and values
     * are trimmed before lookup here.
     */
    final ViewGroup.LayoutParams applyLayoutParams(List<List<PropertyValue>> properties, Component cmp, ViewGroup parent) {
        ViewGroup.LayoutParams params = getParams(parent);
        Map<String, String> localparams = new HashMap<>();
        // Spans and percentage weights are set before the setters run, so the TOP gravity set
        // there can be changed by later align or valign setters or by the full-width step below.
        if (params instanceof GridLayout.LayoutParams) {
            applyGridSpans((GridLayout.LayoutParams) params, cmp, properties);
        }
        for (List<PropertyValue> sheet : properties) {
            for (PropertyValue propertyValue : sheet) {
                String property = propertyValue.getProperty().trim();
                String value = propertyValue.getValue().trim();
                AttributeSetter setter = setterMap.get(property);
                if (setter != null) {
                    // For grid cells, width and valign are also recorded, with the last value
                    // winning, for the full-width step after the loop.
                    if (params instanceof GridLayout.LayoutParams && ("width".equals(property) || "valign".equals(property))) {
                        localparams.put(property, value);
                    }
                    setter.setLayoutParam(params, parent, value);
                }
            }
        }
        if (localparams.size() > 0 && params instanceof GridLayout.LayoutParams) {
            GridLayout.LayoutParams temp = (GridLayout.LayoutParams) params;
            String width = localparams.get("width");
            String valign = localparams.get("valign");
            // A grid cell that is 100% wide and has a valign gets a 1px base width with
            // FILL_HORIZONTAL, so GridLayout stretches it across the cell. For example, valign
            // "bottom" gives BOTTOM | FILL_HORIZONTAL, and any value other than "middle" or
            // "bottom" falls back to TOP.
            if ("100%".equals(width) && !TextUtils.isEmpty(valign)) {
                temp.width = 1;
                int gravity;
                if ("middle".equals(valign)) {
                    gravity = Gravity.CENTER_VERTICAL;
                } else if ("bottom".equals(valign)) {
                    gravity = Gravity.BOTTOM;
                } else {
                    gravity = Gravity.TOP;
                }
                temp.setGravity(gravity | Gravity.FILL_HORIZONTAL);
            }
        }
        return params;
    }

    /**
     * Runs each setter's setViewAttr in sheet order, using names and values untrimmed. It then
     * derives the view id from the component id through Utils.generateId; a component with an
     * empty id leaves the view's id unchanged.
     */
    void applyViewAttributes(List<List<PropertyValue>> properties, Component cmp, View view) {
        for (List<PropertyValue> sheet : properties) {
            for (PropertyValue propertyValue : sheet) {
                String property = propertyValue.getProperty();
                String value = propertyValue.getValue();
                AttributeSetter setter = setterMap.get(property);
                if (setter != null) {
                    setter.setViewAttr(view, value);
                }
            }
        }
        if (!TextUtils.isEmpty(cmp.getId())) {
            view.setId(Utils.generateId(cmp.getId()));
        }
    }

    /**
     * 相对父容器的布局属性
     *
     * @param parent
     * @return
     */
    protected ViewGroup.LayoutParams getParams(ViewGroup parent) {
        // The check order matters for subclasses: a ScrollView parent is a FrameLayout and gets
        // FrameLayout.LayoutParams, and any unlisted container gets plain ViewGroup.LayoutParams.
        // Sizes start as WRAP_CONTENT; the GridLayout branch uses that class's default
        // constructor.
        ViewGroup.LayoutParams params;
        if (parent instanceof LinearLayout) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (parent instanceof RelativeLayout) {
            params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (parent instanceof GridLayout) {
            params = new GridLayout.LayoutParams();
        } else if (parent instanceof FrameLayout) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return params;
    }

    /**
     * Turns the rowspan and columnspan attributes and percentage width and height into GridLayout
     * specs. Only percentages other than 100% become weights: width "25%" gives weight 0.25. With
     * columnspan 2, the column spec then spans 2 columns with weight 0.25, and width is set to 0
     * so the weight decides the size.
     */
    private static void applyGridSpans(GridLayout.LayoutParams params, Component cmp, List<List<PropertyValue>> properties) {
        Map<String, String> gridValues = new HashMap<>();
        for (List<PropertyValue> sheet : properties) {
            for (PropertyValue propertyValue : sheet) {
                String property = propertyValue.getProperty().trim();
                String value = propertyValue.getValue().trim();
                if (params != null) {
                    if (("width".equals(property) || "height".equals(property))) { // 处理百分比值
                        if (value.endsWith("%") && !"100%".equals(value)) {
                            gridValues.put(property, value);
                        }
                    }
                }
            }
        }
        // A span of 0, whether parsed or the fallback, leaves that axis's spec untouched unless a
        // weight exists.
        int row_span = Utils.tryParse(cmp.getAttribute("rowspan"), 0);
        int column_span = Utils.tryParse(cmp.getAttribute("columnspan"), 0);
        float weightWidth = 0;
        float weightHeight = 0;
        if (!gridValues.isEmpty()) {
            if (gridValues.containsKey("width")) {
                String width = gridValues.get("width");
                width = width.replace("%", "");
                weightWidth = Utils.tryParse(width, 0f) / 100;
            }
            if (gridValues.containsKey("height")) {
                String height = gridValues.get("height");
                height = height.replace("%", "");
                weightHeight = Utils.tryParse(height, 0f) / 100;
            }
        }
        // A cell with a weight but no span still gets a spec; GridLayout.spec(start, weight) uses
        // a span of 1.
        if (row_span > 0) {
            if (weightHeight > 0) {
                params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, row_span, weightHeight);
                params.height = 0;
            } else {
                params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, row_span);
            }
        } else if (weightHeight > 0) {
            params.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, weightHeight);
            params.height = 0;
        }
        if (column_span > 0) {
            if (weightWidth > 0) {
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, column_span, weightWidth);
                params.width = 0;
            } else {
                params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, column_span);
            }
        } else if (weightWidth > 0) {
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, weightWidth);
            params.width = 0;
        }

        params.setGravity(Gravity.TOP);
    }
}
