/*
 * Resolves "{type:name}" placeholders found in component parameters, display values and formulas,
 * and packages the results as Bundles, JSON strings or view text. Each resolver finds placeholders
 * with one shared regex and switches on the ParamType parsed from the part before the colon.
 * Values come from constants, the page parameters stored in MappManager, a JSON data record, other
 * controls on screen, or named expressions of the component's function. Formulas that contain
 * comparison or logic operators are run through ExpressionEvaluator and reduced to "true", "false"
 * or "default"; getCaseItemType and applyValueToView rely on those words. The class also turns
 * merged CSS properties into GradientDrawable settings and draws QR-code bitmaps.
 */
package com.telvanex.framework.mapp;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.css.PropertyValue;
import com.telvanex.framework.mapp.css.Rule;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.widget.WeContainer;
import com.telvanex.framework.widget.WeGridItem;
import com.telvanex.framework.widget.WeListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.wltea.expression.ExpressionEvaluator;

/**
 * Mapp所用工具类
 */
public class MappUtils {

    /**
     * Matches a brace pair around two word-character tokens joined by one colon, such as
     * "{ds:userName}", with group 1 holding "ds:userName". Spaces, dots or hyphens inside the
     * braces prevent a match. The text of this pattern is also reused as the regex in the
     * replaceAll calls below.
     */
    private static final Pattern placeholderPattern = Pattern.compile("\\{(\\w+:\\w+)\\}");
    /**
     * 获取参数类型
     * 
     * @param paramName
     * @param paramValue
     * @return
     */
    public static ParamType matchParamType(String paramName, String paramValue) {
        // Only paramValue decides the type: "id={ds:uid}" gives ParamType.parse("ds"), and a value
        // with no placeholder gives NOTHING.
        ParamType type = null;
        // Both sides of the colon are \w+, so a non-null result always has exactly two elements.
        String[] typeAndVal = splitParamType(paramValue);
        if (typeAndVal != null) {
            type = ParamType.parse(typeAndVal[0]);
        } else
            type = ParamType.NOTHING;
        return type;
    }

    /**
     * 拆分参数类型和名称
     * 
     * @param paramValue
     * @return
     */
    public static String[] splitParamType(String paramValue) {
        String[] result = null;
        // find() accepts text around the placeholder and stops at the first one, so later
        // placeholders in the same value are not inspected here. A null paramValue throws
        // NullPointerException at trim().
        Matcher matcher = placeholderPattern.matcher(paramValue.trim());
        if (matcher.find()) {
            String type = matcher.group(1);
            result = type.split(":");
        }
        return result;
    }

    /**
     * 提取参数类型和名称
     * 
     * @param paramValue
     * @return
     */
    public static String matchParamType(String paramValue) {
        // Returns "" instead of null when there is no placeholder; callers test the result with
        // TextUtils.isEmpty.
        String typeName = "";
        Matcher matcher = placeholderPattern.matcher(paramValue.trim());
        if (matcher.find()) {
            typeName = matcher.group(1);
        }
        return typeName;
    }

    /**
     * 获取参数映射
     * 
     * @param params
     * @return
     */
    public static Map<String, String> genParamsMap(Params params) {
        // Later items with the same name overwrite earlier ones. The keys of a HashMap come back
        // in no defined order, so every loop over this map handles parameters in unspecified
        // order.
        Map<String, String> paramsMap = new HashMap<String, String>();
        if (params != null) {
            for (Params.Item item : params.getItems()) {
                paramsMap.put(item.getParamName(), item.getParamValue());
            }
        }
        return paramsMap;
    }

    /**
     * 填充点击参数
     * 
     * @param c
     * @param record
     * @param context
     * @return
     */
    private static Bundle buildClickBundle(Component c, JSONObject record, Activity context) {
        // Empty values are skipped and plain values are copied as they are. A value with a
        // placeholder has every placeholder match replaced by the single resolved value, so
        // "{ds:a}-{ds:b}" with a=1 becomes "1-1". A placeholder that cannot be resolved leaves the
        // key out of the Bundle.
        Bundle bundle = new Bundle();
        if (c != null && c.getClick() != null) {
            Params params = c.getClick().getParams();
            Map<String, String> paramsMap = genParamsMap(params);
            for (String key : paramsMap.keySet()) {
                String value = paramsMap.get(key);
                if (TextUtils.isEmpty(value))
                    continue;
                String typeName = MappUtils.matchParamType(value);
                if (TextUtils.isEmpty(typeName)) {
                    bundle.putString(key, value);
                    continue;
                }
                String[] typeAndVal = typeName.split(":");
                ParamType type = ParamType.parse(typeAndVal[0]);
                switch (type) {
                case CONST:
                    // The constant replaces the placeholder text; the rest of the value is kept,
                    // so "v{const:ver}" with ver "2" becomes "v2".
                    String constVal = ConstManager.getInstance(context).getConst(typeAndVal[1]);
                    String result = value.replaceAll(placeholderPattern.pattern(), constVal);
                    bundle.putString(key, result);
                    break;
                // Expression placeholders produce no entry in the click Bundle.
                case EXP:
                    break;
                case PARAM:
                    // Page parameters are looked up under the "appId-funId" key from unionId.
                    // Without an Activity, or when the name is missing, the key is left out.
                    if (context != null) {
                        Bundle p = MappManager.getInstance(context).getParam(unionId(c.getAppId(), c.getFunId()));
                        if (p != null && p.getString(typeAndVal[1]) != null) {
                            String paramValue = p.getString(typeAndVal[1]);
                            String newstr = value.replaceAll(placeholderPattern.pattern(), paramValue);
                            bundle.putString(key, newstr);
                        }
                    }
                    break;
                case DS:
                    // optString returns "" for a missing field, so a missing field leaves the
                    // surrounding text with the placeholder removed, not the key absent.
                    if (record != null) {
                        String s = record.optString(typeAndVal[1]);
                        bundle.putString(key, value.replaceAll(placeholderPattern.pattern(), s));
                    }
                    break;
                case CONTROL:
                    View controlView = null;
                    if (context != null) {
                        // The control is found by the id Utils.generateId derives from the name,
                        // and only TextView text is read; other views add nothing.
                        controlView = context.findViewById(Utils.generateId(typeAndVal[1]));
                    }
                    if (controlView instanceof TextView) {
                        bundle.putString(key, value.replaceAll(placeholderPattern.pattern(), ((TextView) controlView).getText().toString()));
                    }
                    break;
                }

            }
        }
        return bundle;
    }

    /**
     * 准备参数
     * 
     * @param c
     * @return
     */
    public static Bundle prepareParams(Component c, JSONObject record) {
        // With only a record, DS placeholders resolve but PARAM and CONTROL ones add nothing,
        // because they need an Activity.
        return buildClickBundle(c, record, null);
    }

    /**
     * 准备参数
     * 
     * @param c
     * @param context
     * @return
     */
    public static Bundle prepareParams(Component c, Activity context) {
        // With only an Activity, PARAM and CONTROL placeholders resolve, and DS ones add nothing
        // because the record is null.
        return buildClickBundle(c, null, context);
    }

    /**
     * 准备参数
     * 
     * @param c
     * @return
     */
    public static Bundle prepareParams(Component c) {
        // Without a record or an Activity, the Bundle can hold plain values; PARAM, CONTROL and DS
        // placeholders add nothing.
        return buildClickBundle(c, null, null);
    }

    public static String replaceFormula(String formula, final Component component, final Context ctx, View view, JSONObject jsonObject) {
        // A formula counts as a condition when any comparison or logic operator appears anywhere
        // in the text; "{ds:age}>18" is one, "{ds:a}+{ds:b}" is not. The "==", ">=" and "<="
        // checks are already covered by the single ">" and "<" checks.
        boolean isCondition = formula.contains("==")
                || formula.contains(">=")
                || formula.contains("<=")
                || formula.contains(">")
                || formula.contains("<")
                || formula.contains("&&")
                || formula.contains("||");
        String s = formula;
        if (isCondition) {
            String newFormula = fillFormulaPlaceholders(formula, component, ctx, view, jsonObject);
            // After substitution, "{ds:age}>18" with age 20 is evaluated as "20>18" and returns
            // Boolean true, which becomes "true".
            Object rs = ExpressionEvaluator.evaluate(newFormula);
            if (rs instanceof Boolean) {
                s = rs.equals(Boolean.TRUE) ? "true" : "false";
            } else {
                // A condition whose evaluation yields anything but a Boolean comes back as the
                // literal "default".
                s = "default";
            }
        } else {
            // Non-condition formulas come back substituted but not evaluated; applyValueToView
            // evaluates them afterwards.
            s = fillFormulaPlaceholders(formula, component, ctx, view, jsonObject);
        }
        return s;
    }

    private static String fillFormulaPlaceholders(String formula, Component component, Context ctx, View view, JSONObject jsonObject) {
        // Template with every placeholder turned into %s; it is filled positionally by
        // String.format at the end.
        String pre = formula.replaceAll("\\{\\w+:\\w+\\}", "%s");
        // Splits on + - * / and on || and &&, so each operand is resolved separately. For
        // "{ds:a}>1&&{ds:b}<2" with a=5 and b=1, the pieces become "5" and "1" and the template
        // "%s>1&&%s<2" gives "5>1&&1<2". A piece that resolves to nothing keeps its original text.
        String[] formulas = formula.split("[\\+\\-\\*\\/]|\\|{2}|\\&{2}");
        for (int i = 0; i < formulas.length; i++) {
            Matcher matcher = placeholderPattern.matcher(formulas[i]);
            if (matcher.find()) {
                String type = matcher.group(1);
                String[] typeAndVal = type.split(":");
                ParamType paramType = ParamType.parse(typeAndVal[0]);
                switch (paramType) {
                case PARAM:
                    // A missing page parameter becomes the token "null", so the evaluator still
                    // receives an operand.
                    Bundle p = MappManager.getInstance(ctx).getParam(unionId(component.getAppId(), component.getFunId()));
                    if (p != null && p.getString(typeAndVal[1]) != null) {
                        formulas[i] = p.getString(typeAndVal[1]);
                    } else
                        formulas[i] = "null";
                    break;
                case CONTROL:
                    // 控件的值
                    View v1 = null;
                    if (ctx != null) {
                        // The Activity is searched first, then the root of the given view. ctx
                        // must be an Activity, or the cast throws ClassCastException. Only
                        // IValueGetter controls supply a value here; plain TextViews do not.
                        v1 = ((Activity) ctx).findViewById(Utils.generateId(typeAndVal[1]));
                        View v2 = view != null ? view.getRootView() : null;
                        if (v1 == null && v2 != null) {
                            v1 = v2.findViewById(Utils.generateId(typeAndVal[1]));
                        }
                        if (v1 instanceof IValueGetter) {
                            Object r = ((IValueGetter) v1).getValue();
                            if (r != null) {
                                formulas[i] = r.toString();
                            }
                        }
                    }
                    break;
                case DS:
                    // 记录值
                    if (jsonObject != null) {
                        // An empty or missing field becomes "null". Parentheses are stripped from
                        // real values, so "(abc)" enters the formula as "abc" and cannot unbalance
                        // it.
                        if (jsonObject.optString(typeAndVal[1]) == null || TextUtils.isEmpty(jsonObject.optString(typeAndVal[1]))) {
                            formulas[i] = "null";
                        } else {
                            String rightVal = jsonObject.optString(typeAndVal[1]);
                            rightVal = rightVal.replaceAll("\\(", "");
                            rightVal = rightVal.replaceAll("\\)", "");
                            formulas[i] = rightVal;
                        }
                    }
                    break;
                case CONST:
                    // The constant text is inserted unchanged as the operand.
                    String constVal = ConstManager.getInstance(ctx).getConst(typeAndVal[1]);
                    formulas[i] = constVal;
                    break;
                case EXP:
                    Function function = MappManager.getInstance(ctx).getFunction(component.getAppId(), component.getFunId());
                    if (function != null && function.getExpression(typeAndVal[1]) != null) {
                        // A named expression is resolved recursively with the same component,
                        // context, view and record, then wrapped in parentheses; a nested
                        // condition therefore appears as "(true)" or "(false)".
                        formulas[i] = "(" + replaceFormula(function.getExpression(typeAndVal[1]).getValue(), component, ctx, view, jsonObject) + ")";
                    }
                    break;
                }
            }
        }
        // Extra pieces beyond the number of %s slots are ignored by String.format.
        return String.format(pre, formulas);
    }

    public static Map<String, String> genProperty(Context context, Component component) {
        // The style sheet is looked up per app id and the NORMAL state lists are flattened into
        // one map. Lists that come later overwrite earlier keys, so the component's own style,
        // which is appended last, wins over its class rules.
        Style style = MappManager.getInstance(context).getStyle(component.getAppId());
        Map<String, String> propts = new HashMap<String, String>();
        List<List<PropertyValue>> propertyValues = genProperty(component, style, Component.State.NORMAL);
        for (List<PropertyValue> prptv : propertyValues) {
            for (PropertyValue p : prptv) {
                propts.put(p.getProperty(), p.getValue());
            }
        }
        return propts;
    }

    /**
     * ACTIVE takes the component's active-class rules; every other state takes its normal class
     * rules. The inline component style, when present, is always appended after the rule lists so
     * it takes precedence once they are flattened.
     */
    public static List<List<PropertyValue>> genProperty(Component component, Style style, Component.State state) {
        List<List<PropertyValue>> propertyValues = new ArrayList<List<PropertyValue>>();
        switch (state) {
        case ACTIVE:
            List<Rule> rulesActive = component.getCssClassActive(style);
            for (Rule rule : rulesActive) {
                propertyValues.add(rule.getPropertyValues());
            }
            break;
        case NORMAL:
        default:
            List<Rule> rules = component.getCssClass(style);
            for (Rule rule : rules) {
                propertyValues.add(rule.getPropertyValues());
            }
        }
        if (component.getCmpStyle() != null)
            propertyValues.add(component.getCmpStyle().getPropertyValues());
        return propertyValues;
    }

    public static String unionId(String appId, String funId) {
        // Key shared by every parameter lookup in MappManager: "app1" and "fun2" give "app1-fun2";
        // a null id prints as "null".
        return String.format("%s-%s", appId, funId);
    }

    /**
     * 根据数据项判断case 类型，返回索引
     */
    public static int getCaseItemType(Context context, Component caseUP, Component up, JSONObject record) {
        // Expressions are looked up in the function of up, not of caseUP. The first item whose
        // expression evaluates to exactly "true" wins. Items with no expression name or an unknown
        // name are skipped. With no match the result is items.size(), one past the last index: for
        // three items where only the second is true the result is 1, and with none true it is 3.
        List<CaseItem> items = caseUP.getCase().getCaseItems();
        for (int i = 0; i < items.size(); i++) {
            if (!TextUtils.isEmpty(items.get(i).getExp())) {
                Function f = MappManager.getInstance(context).getFunction(up.getAppId(), up.getFunId());
                if (f != null && f.getExpression(items.get(i).getExp()) != null) {
                    // The view is null here, so CONTROL placeholders in case expressions can be
                    // found only through the Activity.
                    String formula = replaceFormula(f.getExpression(items.get(i).getExp()).getValue(), up, context, null, record);
                    if ("true".equals(formula))
                        return i;
                }
            }
        }
        return items.size();
    }

    /**
     * 获取点击事件
     * 
     * @param view
     * @return
     */
    public static Click getClick(View view) {
        // Returns null when the view is not a Mapp.IDefine, has no component, or the component has
        // no click definition.
        if (view instanceof Mapp.IDefine) {
            Component c = ((Mapp.IDefine) view).getComponent();
            if (c != null) {
                Click click = c.getClick();
                if (click != null)
                    return click;
            }
        }
        return null;
    }

    /**
     * 设置数据
     * 
     * @param view
     */
    public static void setValue(View view) {
        // Without a record every DS placeholder resolves to "". The view must be a Mapp.IDefine,
        // or applyValueToView throws.
        applyValueToView(view, null);
    }

    /**
     * 设置数据
     * 
     * @param view
     * @param records
     */
    public static void setValue(View view, JSONObject records) {
        // Walks the tree depth-first. A WeContainer receives a value as a whole and its children
        // are not visited. Other ViewGroups only pass the record down. Leaf views receive a value
        // only when they are IValueSetter.
        if (view instanceof ViewGroup) {
            if (view instanceof WeContainer) {
                applyValueToView(view, records);
            } else {
                ViewGroup vg = (ViewGroup) view;
                int count = vg.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = vg.getChildAt(i);
                    setValue(v, records);
                }
            }
        } else {
            if (view instanceof IValueSetter) {
                applyValueToView(view, records);
            }
        }
    }

    private static void applyValueToView(View view, JSONObject records) {
        // A view without a context, or one that is not a Mapp.IDefine, is rejected with
        // IllegalArgumentException before any lookup.
        Context ctx = view.getContext();
        if (ctx == null)
            throw new IllegalArgumentException("the view's context is null.");
        if (!(view instanceof Mapp.IDefine))
            throw new IllegalArgumentException("the view is not implements Mapp.IDefine.");
        Component c = ((Mapp.IDefine) view).getComponent();
        // Display text comes from the component, except that a "webview" component uses its "html"
        // element when that is non-empty.
        String value = c.getValue();
        String webvalue = null;
        if ("webview".equals(c.getCmpName())) {
            webvalue = c.getSingleElementValue("html");
            if (!TextUtils.isEmpty(webvalue))
                value = webvalue;
        }
        // A blank value, or a view that is not an IValueSetter, leaves the view untouched.
        if (!TextUtils.isEmpty(value.trim()) && view instanceof IValueSetter) {
            Pattern pattern = Pattern.compile("\\{(\\w+:\\w+)\\}");
            // Percent signs are doubled first so the later String.format prints them literally:
            // "50% {ds:x}" becomes the template "50%% %s" and then "50% v".
            Matcher matcher = pattern.matcher(value.replace("%", "%%"));
            List<String> list = new ArrayList<String>();
            while (matcher.find()) {
                String type = matcher.group(1);
                String[] typeAndVal = type.split(":");
                ParamType paramType = ParamType.parse(typeAndVal[0]);
                switch (paramType) {
                // A missing name adds "" as its replacement; when no parameter Bundle exists for
                // this app and function, nothing is added.
                case PARAM:
                    Bundle p = MappManager.getInstance(ctx).getParam(unionId(c.getAppId(), c.getFunId()));
                    if (p != null) {
                        if (p.getString(typeAndVal[1]) == null)
                            list.add("");
                        else
                            list.add(p.getString(typeAndVal[1].trim()));
                    }
                    break;
                case CONTROL:
                    // The context must be an Activity, and only TextView controls add their text.
                    View v1 = ((Activity) ctx).findViewById(Utils.generateId(typeAndVal[1]));
                    if (v1 instanceof TextView)
                        list.add(((TextView) v1).getText().toString());
                    break;
                case DS:
                    // With no record, an empty object is used, so every DS placeholder adds "".
                    if (records == null) {
                        records = new JSONObject();
                    }
                    // optString gives "null" for a JSON null value; that text is also shown as
                    // empty.
                    if (records.optString(typeAndVal[1]) == null || records.optString(typeAndVal[1]).equals("null"))
                        list.add("");
                    else
                        list.add(records.optString(typeAndVal[1]).trim());
                    break;
                case CONST:
                    String constVal = ConstManager.getInstance(ctx).getConst(typeAndVal[1]);
                    // Empty or null constants are added as they are; others are trimmed.
                    if (constVal == null || TextUtils.isEmpty(constVal))
                        list.add(constVal);
                    else
                        list.add(constVal.trim());
                    break;
                case EXP:
                    // An expression adds nothing to the list; it replaces value outright. Results
                    // other than "true" or "false" are evaluated once more, so "{ds:a}+{ds:b}"
                    // with 3 and 4 becomes "3+4" and then the evaluator's result for it.
                    Function function = MappManager.getInstance(ctx).getFunction(c.getAppId(), c.getFunId());
                    if (function != null && function.getExpression(typeAndVal[1]) != null) {
                        String s = replaceFormula(function.getExpression(typeAndVal[1]).getValue(), c, ctx, view, records);
                        if (!"true".equals(s) && !"false".equals(s))
                            s = ExpressionEvaluator.evaluate(s).toString();
                        value = s;
                    }
                }
            }
            if (list.size() > 0) {
                // the matcher still works on the original value, not on an expression result
                String strFormat = matcher.replaceAll("%s");
                String[] p = new String[list.size()];
                list.toArray(p);
                String newValue = String.format(strFormat, (Object[]) p);
                ((IValueSetter) view).setValue(newValue);
            } else {
                ((IValueSetter) view).setValue(value);
            }
        }
    }

    /**
     * 准备可分享数据[{"paramName":"","paramValue":""}]
     *
     * @return
     */
    public static JSONArray prepareNativeShareParams(View view, JSONObject record) {
        // Resolves the same placeholders as prepareParams(View, JSONObject) but emits an array of
        // {"paramName","paramValue"} objects. Parameters of the long-click definition take
        // priority over those of the click. A JSONException sets the result to null.
        JSONArray jsonArray = new JSONArray();
        if (view instanceof Mapp.IDefine) {
            Component c = ((Mapp.IDefine) view).getComponent();
            if (c != null) {
                if (c.getClick() != null || c.getLongClick() != null) {
                    Map<String, String> paramsMap;
                    if (c.getLongClick() != null)
                        paramsMap = MappUtils.genParamsMap(c.getLongClick().getParams());
                    else
                        paramsMap = genParamsMap(c.getClick().getParams());
                    // The view's context must be an Activity, or this cast throws
                    // ClassCastException.
                    Activity activity = (Activity) view.getContext();
                    View rootView = view.getRootView();
                    for (String key : paramsMap.keySet()) {
                        String value = paramsMap.get(key);
                        if (TextUtils.isEmpty(value))
                            continue;
                        String typeName = MappUtils.matchParamType(value);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            if (TextUtils.isEmpty(typeName)) {
                                jsonObject.put("paramName", key);
                                jsonObject.put("paramValue", value);
                                jsonArray.put(jsonObject);
                                continue;
                            }
                            String[] typeAndVal = typeName.split(":");
                            ParamType type = ParamType.parse(typeAndVal[0]);
                            switch (type) {
                                case CONST:
                                    jsonObject.put("paramName", key);
                                    jsonObject.put("paramValue", value.replaceAll(placeholderPattern.pattern(), ConstManager.getInstance(activity).getConst(typeAndVal[1])));
                                    jsonArray.put(jsonObject);
                                    break;
                                case EXP:
                                    break;
                                case PARAM:
                                    Bundle p = MappManager.getInstance(activity).getParam(unionId(c.getAppId(), c.getFunId()));
                                    if (p != null && p.getString(typeAndVal[1]) != null) {
                                        jsonObject.put("paramName", key);
                                        jsonObject.put("paramValue", value.replaceAll(placeholderPattern.pattern(), p.getString(typeAndVal[1])));
                                        jsonArray.put(jsonObject);
                                    }
                                    break;
                                case DS:
                                    if (record != null) {
                                        jsonObject.put("paramName", key);
                                        jsonObject.put("paramValue", value.replaceAll(placeholderPattern.pattern(), record.optString(typeAndVal[1])));
                                        jsonArray.put(jsonObject);
                                    }
                                    break;
                                case CONTROL:
                                    // Lookup order for a control: the view's own subtree, then the
                                    // enclosing list, grid or swipe item found within six levels,
                                    // then the window root, then the Activity. TextView text is
                                    // used first, otherwise an IValueGetter value.
                                    View v1 = view.findViewById(Utils.generateId(typeAndVal[1]));
                                    if (v1 == null)
                                        v1 = findControlView(view, Utils.generateId(typeAndVal[1]), 6);
                                    if (v1 == null)
                                        v1 = rootView.findViewById(Utils.generateId(typeAndVal[1]));
                                    if (v1 == null)
                                        v1 = activity.findViewById(Utils.generateId(typeAndVal[1]));
                                    if (v1 instanceof TextView) {
                                        jsonObject.put("paramName", key);
                                        jsonObject.put("paramValue", value.replaceAll(placeholderPattern.pattern(), ((TextView) v1).getText().toString()));
                                        jsonArray.put(jsonObject);
                                    } else if (v1 instanceof IValueGetter) {
                                        Object r = ((IValueGetter) v1).getValue();
                                        if (r != null) {
                                            jsonObject.put("paramName", key);
                                            jsonObject.put("paramValue", value.replaceAll(placeholderPattern.pattern(), r.toString()));
                                            jsonArray.put(jsonObject);
                                        }
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            jsonArray = null;
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return jsonArray;
    }

    /**
     * 准备参数
     * 
     * @return
     */
    public static Bundle prepareParams(View view, JSONObject record) {
        // Builds a Bundle from the long-click parameters when present, otherwise from the click
        // parameters. Each resolved value is substituted into its surrounding text, as in the
        // share variant. The view's context must be an Activity.
        Bundle bundle = new Bundle();
        if (view instanceof Mapp.IDefine) {
            Component c = ((Mapp.IDefine) view).getComponent();
            if (c != null) {
                if (c.getClick() != null || c.getLongClick() != null) {
                    Map<String, String> paramsMap;
                    if (c.getLongClick() != null)
                        paramsMap = MappUtils.genParamsMap(c.getLongClick().getParams());
                    else
                        paramsMap = genParamsMap(c.getClick().getParams());
                    Activity activity = (Activity) view.getContext();
                    View rootView = view.getRootView();
                    for (String key : paramsMap.keySet()) {
                        String value = paramsMap.get(key);
                        if (TextUtils.isEmpty(value))
                            continue;
                        String typeName = MappUtils.matchParamType(value);
                        if (TextUtils.isEmpty(typeName)) {
                            bundle.putString(key, value);
                            continue;
                        }
                        String[] typeAndVal = typeName.split(":");
                        ParamType type = ParamType.parse(typeAndVal[0]);
                        switch (type) {
                        case CONST:
                            // The constant comes from the view's Activity, unlike
                            // buildClickBundle, which takes the Activity as an argument.
                            bundle.putString(key, value.replaceAll(placeholderPattern.pattern(), ConstManager.getInstance(activity).getConst(typeAndVal[1])));
                            break;
                        case EXP:
                            break;
                        case PARAM:
                            Bundle p = MappManager.getInstance(activity).getParam(unionId(c.getAppId(), c.getFunId()));
                            if (p != null && p.getString(typeAndVal[1]) != null) {
                                bundle.putString(key, value.replaceAll(placeholderPattern.pattern(), p.getString(typeAndVal[1])));
                            }
                            break;
                        case DS:
                            if (record != null) {
                                // A missing record field gives "", so the key is still stored with
                                // the placeholder removed.
                                bundle.putString(key, value.replaceAll(placeholderPattern.pattern(), record.optString(typeAndVal[1])));
                            }
                            break;
                        case CONTROL:
                            // Same four-step control lookup as prepareNativeShareParams.
                            View v1 = view.findViewById(Utils.generateId(typeAndVal[1]));
                            if (v1 == null)
                                v1 = findControlView(view, Utils.generateId(typeAndVal[1]), 6);
                            if (v1 == null)
                                v1 = rootView.findViewById(Utils.generateId(typeAndVal[1]));
                            if (v1 == null)
                                v1 = activity.findViewById(Utils.generateId(typeAndVal[1]));
                            if (v1 instanceof TextView) {
                                // replaceAll treats "$" and "\" in the replacement text specially
                                // and can throw; in that case the bare control text is stored
                                // without the surrounding value text.
                                try {
                                    bundle.putString(key, value.replaceAll(placeholderPattern.pattern(), ((TextView) v1).getText().toString()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    bundle.putString(key, ((TextView) v1).getText().toString());
                                }
                            } else if (v1 instanceof IValueGetter) {
                                Object r = ((IValueGetter) v1).getValue();
                                if (r != null)
                                    bundle.putString(key, value.replaceAll(placeholderPattern.pattern(), r.toString()));
                            }
                            break;
                        }
                    }
                }
            }
        }
        return bundle;
    }

    /**
     * Climbs from baseView toward the root until it meets a WeGridItem, WeListItem or SwipeLayout,
     * and searches only that item's subtree. With searchLevel 6, baseView and up to five ancestors
     * are examined before giving up with null. A zero or negative level returns null at once. If a
     * parent is not a View, the walk stays in place and only uses up levels.
     */
    public static View findControlView(View baseView, int controlId, int searchLevel) {
        View view = null;
        while (searchLevel > 0) {
            if (baseView instanceof WeGridItem || baseView instanceof WeListItem) {
                view = baseView.findViewById(controlId);
                break;
            } else if (baseView instanceof SwipeLayout) {
                view = baseView.findViewById(controlId);
                break;
            } else {
                searchLevel--;
                if (baseView.getParent() instanceof View)
                    baseView = (View) baseView.getParent();
            }
        }
        return view;
    }

    /**
     * 准备参数
     * 
     * @return
     */
    public static String genParamsJson(View view, JSONObject record) {
        // Unlike prepareParams, each key holds the resolved value alone, not substituted into the
        // surrounding text: "id-{ds:x}" stores only x's value. Only click parameters are read. A
        // JSON error skips that key and the loop continues.
        JSONObject jsonObject = new JSONObject();
        if (view instanceof Mapp.IDefine) {
            Component c = ((Mapp.IDefine) view).getComponent();
            if (c != null) {
                Click click = c.getClick();
                if (click != null) {
                    Map<String, String> paramsMap = genParamsMap(click.getParams());
                    Set<String> keys = paramsMap.keySet();
                    View rootView = view.getRootView();
                    for (String key : keys) {
                        String value = paramsMap.get(key);
                        if (TextUtils.isEmpty(value))
                            continue;
                        String typeName = MappUtils.matchParamType(value);
                        if (TextUtils.isEmpty(typeName)) {
                            try {
                                jsonObject.put(key, value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            continue;
                        }
                        String[] typeAndVal = typeName.split(":");
                        ParamType type = ParamType.parse(typeAndVal[0]);
                        switch (type) {
                        case CONST:
                            try {
                                // Android's JSONObject.put removes the key for a null value, so an
                                // unknown constant leaves the key out.
                                jsonObject.put(key, ConstManager.getInstance(view.getContext()).getConst(typeAndVal[1]));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case EXP:
                            break;
                        case PARAM:
                            Bundle p = MappManager.getInstance(view.getContext()).getParam(unionId(c.getAppId(), c.getFunId()));
                            if (p != null && p.getString(typeAndVal[1]) != null) {
                                try {
                                    jsonObject.put(key, p.getString(typeAndVal[1]));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case DS:
                            if (record != null) {
                                try {
                                    // A missing field gives "", so the key is present with an
                                    // empty value.
                                    jsonObject.put(key, record.optString(typeAndVal[1]));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case CONTROL:
                            int sid = Utils.generateId(typeAndVal[1]);
                            // Controls are looked up in the enclosing list or grid item first,
                            // then in the window root; the view's own subtree and the Activity are
                            // not searched separately.
                            View v1 = findControlView(view, sid, 6);
                            if (v1 == null) {
                                v1 = rootView.findViewById(sid);
                            }
                            if (v1 instanceof TextView) {
                                try {
                                    jsonObject.put(key, ((TextView) v1).getText());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else if (v1 instanceof IValueGetter) {
                                Object r = ((IValueGetter) v1).getValue();
                                if (r != null) {
                                    try {
                                        jsonObject.put(key, r.toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }
        return jsonObject.toString();
    }

    /**
     * Parameters are resolved without a view. PARAM values come from the supplied Bundle; a null
     * Bundle or a missing name leaves the key out, since put removes null values. DS placeholders
     * add nothing, and CONTROL placeholders need an Activity context.
     */
    public static String genParamsJson(Params params, Bundle bundle, Context context) {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> paramsMap = genParamsMap(params);
        Set<String> keys = paramsMap.keySet();
        for (String key : keys) {
            String value = paramsMap.get(key);
            if (TextUtils.isEmpty(value))
                continue;
            String typeName = MappUtils.matchParamType(value);
            if (TextUtils.isEmpty(typeName)) {
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            }
            String[] typeAndVal = typeName.split(":");
            ParamType type = ParamType.parse(typeAndVal[0]);
            switch (type) {
            case CONST:
                try {
                    jsonObject.put(key, ConstManager.getInstance(context).getConst(typeAndVal[1]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case EXP:
                break;
            case PARAM:
                if (bundle != null) {
                    try {
                        jsonObject.put(key, bundle.getString(typeAndVal[1]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case CONTROL:
                if (context instanceof Activity) {
                    try {
                        // Only TextView text or an IValueGetter value is recorded; any other view
                        // adds nothing.
                        View v1 = ((Activity) context).findViewById(Utils.generateId(typeAndVal[1]));
                        if (v1 instanceof TextView) {
                            jsonObject.put(key, ((TextView) v1).getText().toString());
                        } else if (v1 instanceof IValueGetter) {
                            Object r = ((IValueGetter) v1).getValue();
                            if (r != null) {
                                jsonObject.put(key, r.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return jsonObject.toString();
    }

    /**
     * Same as the Bundle variant, except that page parameters come from MappManager under
     * unionId(appId, funId); DS placeholders still add nothing.
     */
    public static String genParamsJson(Params params, String appId, String funId, Context context) {
        JSONObject jsonObject = new JSONObject();
        Map<String, String> paramsMap = genParamsMap(params);
        Set<String> keys = paramsMap.keySet();
        for (String key : keys) {
            String value = paramsMap.get(key);
            if (TextUtils.isEmpty(value))
                continue;
            String typeName = MappUtils.matchParamType(value);
            if (TextUtils.isEmpty(typeName)) {
                try {
                    jsonObject.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                continue;
            }
            String[] typeAndVal = typeName.split(":");
            ParamType type = ParamType.parse(typeAndVal[0]);
            switch (type) {
            case CONST:
                try {
                    jsonObject.put(key, ConstManager.getInstance(context).getConst(typeAndVal[1]));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case EXP:
                break;
            case PARAM:
                Bundle p = MappManager.getInstance(context).getParam(unionId(appId, funId));
                if (p != null) {
                    try {
                        // A missing name gives null from getString, and put then leaves the key
                        // out.
                        jsonObject.put(key, p.getString(typeAndVal[1]));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case DS:
                break;
            case CONTROL:
                if (context instanceof Activity) {
                    try {
                        View v1 = ((Activity) context).findViewById(Utils.generateId(typeAndVal[1]));
                        if (v1 instanceof TextView) {
                            jsonObject.put(key, ((TextView) v1).getText().toString());
                        } else if (v1 instanceof IValueGetter) {
                            Object r = ((IValueGetter) v1).getValue();
                            if (r != null) {
                                jsonObject.put(key, r.toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
        }
        return jsonObject.toString();
    }

    /**
     * Any placeholder type is resolved against the record: "{ds:fid}" with fid 7 gives "7". A
     * value without a placeholder is returned unchanged. The record must not be null when a
     * placeholder is present.
     */
    public static String matchFunctionId(String functionId, JSONObject record) {
        String id = functionId;
        String typeName = MappUtils.matchParamType(functionId);
        if (!TextUtils.isEmpty(typeName)) {
            String[] typeAndVal = typeName.split(":");
            if (typeAndVal.length > 1) {
                id = record.optString(typeAndVal[1]);
            }
        }
        return id;
    }

    /**
     * The placeholder name is read from the page parameters of this app and function. Without a
     * parameter Bundle, the original bindId is returned with its braces; a missing name returns
     * null.
     */
    public static String matchParamBindId(Context context, String bindId, String appId, String funId) {
        String id = bindId;
        String typeName = MappUtils.matchParamType(bindId);
        if (!TextUtils.isEmpty(typeName)) {
            String[] typeAndVal = typeName.split(":");
            if (typeAndVal.length > 1) {
                Bundle p = MappManager.getInstance(context).getParam(unionId(appId, funId));
                if (p != null) {
                    id = p.getString(typeAndVal[1]);
                }
            }
        }
        return id;
    }

    /**
     * Unlike most lookups here, a missing function throws IllegalArgumentException instead of
     * returning null.
     */
    public static Datasource.Item getDsItem(Context ctx, String appId, String funId, String dsName) {
        Function function = MappManager.getInstance(ctx).getFunction(appId, funId);
        if (function != null)
            return function.getDsItem(dsName);
        else
            throw new IllegalArgumentException("can't find the function, appid is:" + appId + "functionid is:" + funId);
    }

    /**
     * Styles are derived from the component's NORMAL-state CSS.
     */
    public static boolean initGradientDrawable(Context ctx, final Component c, GradientDrawable g) {
        return applyDrawableStyle(ctx, c, g, null);
    }

    /**
     * The given property map is used directly, and no component lookup is made.
     */
    public static boolean initGradientDrawable(Context ctx, final Map<String, String> cssattrs, GradientDrawable g) {
        return applyDrawableStyle(ctx, null, g, cssattrs);
    }

    /**
     * An explicit map takes precedence; otherwise the map is built from the component, which must
     * then be non-null. Returns true when any of bgcolor, border or radius is present. Other keys
     * are ignored.
     */
    private static boolean applyDrawableStyle(Context context, Component c, GradientDrawable g, Map<String, String> styles) {
        if (styles == null) {
            if (c == null)
                throw new IllegalArgumentException("when map is null,component can not null.");
            styles = genProperty(context, c);
        }
        boolean hasBgStyle = false;
        // The shape is reset to a rectangle on every call, before any style is read.
        g.setShape(GradientDrawable.RECTANGLE);
        Set<String> set = styles.keySet();
        for (String key : set) {
            String value = styles.get(key);
            switch (key) {
            case "bgcolor":
                hasBgStyle = true;
                // Color.parseColor throws IllegalArgumentException for an unparsable color.
                g.setColor(Color.parseColor(value));
                break;
            case "border":
                hasBgStyle = true;
                // A border needs a width and a color separated by whitespace: "2 #FF0000" gives a
                // stroke two density-scaled units wide in red. A value with a single token throws
                // ArrayIndexOutOfBoundsException.
                String[] vs = value.split("\\s+");
                g.setStroke(Utils.scaleByDensity(context, Utils.tryParse(vs[0], 0)), Color.parseColor(vs[1]));
                break;
            case "radius":
                // A non-numeric radius becomes 0 through tryParse, and the number is scaled by
                // screen density.
                g.setCornerRadius(Utils.scaleByDensity(context, Utils.tryParse(value, 0)));
                hasBgStyle = true;
                break;
            }
        }
        return hasBgStyle;
    }

    /**
     * Returns null for a null or empty text and for any encoding or drawing failure. Otherwise the
     * bitmap has exactly width by height pixels, black modules on white.
     */
    public static Bitmap createQRImage(String url, final int width, final int height, Bitmap logo) {
        try {
            if (url == null || "".equals(url)) {
                return null;
            }

            // 配置参数
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest ZXing correction level, so the code can still be read when a
            // logo covers part of its center.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);

            // 生成二维码
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            BitMatrix matrix = qrCodeWriter.encode(url, BarcodeFormat.QR_CODE, width, height, hints);

            // 开始利用二维码数据创建Bitmap图片，黑白两种颜色
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row: with width 300, x=5 and y=2 fall at index
                        // 605.
                        pixels[y * width + x] = 0xff000000;
                    } else {
                        pixels[y * width + x] = (0xffffffff);
                    }
                }
            }

            // 生成二维码图片的格式
            Bitmap orgBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            orgBmp.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logo != null) {
                // Utils.addLogo returns the bitmap that is returned in place of the plain QR
                // image.
                orgBmp = Utils.addLogo(orgBmp, logo);
            }
            return orgBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
