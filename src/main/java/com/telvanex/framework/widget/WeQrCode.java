/*
 * Shows a QR code image whose request URL is built from the component's Params child, optionally
 * painting a gradient background and rounding the image. When layout changes the bounds, onLayout
 * calls buildUrl. buildUrl resolves each non-empty param as a literal, page parameter, control
 * value or constant, and joins the results into a serverurl/qr/type/des/content path. The URL and
 * this view then go to WeQrCodeRunnable through ThreadPoolHelper. The radius and border read in
 * the constructor are used only by setImageDrawable when a gradient is present.
 */
package com.telvanex.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvanex.core.common.DES;
import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.framework.R;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueGetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.ParamType;
import com.telvanex.framework.mapp.Params;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class WeQrCode extends ImageView implements Mapp.IDefine, Mapp.IGradientDraw {
    private Component component;
    private int defaultImageResId = R.drawable.icon_default;
    /**
     * Corner radius and border width in pixels, already scaled by density; both stay 0 when the
     * property is missing.
     */
    private int radius;
    private int border;
    private GradientDrawable gradientDrawable = new GradientDrawable();
    private boolean hasGradient;
    private Rect clipBounds = new Rect();

    public WeQrCode(Context context) {
        super(context);
    }

    public WeQrCode(Context context, Component component) {
        super(context);
        this.component = component;
        Map<String, String> property = MappUtils.genProperty(context, component);
        if (!TextUtils.isEmpty(property.get("radius"))) {
            this.radius = Utils.scaleByDensity(context, Utils.tryParse(property.get("radius"), 0));
        }
        String border = property.get("border");
        if (!TextUtils.isEmpty(border)) {
            // Only the first whitespace-separated token of border is used, so "2 solid" gives 2
            // before density scaling.
            border = border.split("\\s+")[0];
            this.border = Utils.scaleByDensity(context, Utils.tryParse(border, 0));
        }
        hasGradient = MappUtils.initGradientDrawable(context, property, gradientDrawable);
    }

    /**
     * Resolves every non-empty param into a JSONObject, pulls out the serverurl, type and des
     * entries, and uses the rest as the QR content.
     */
    private String buildUrl(Params cmp) {
        JSONObject params = new JSONObject();
        Map<String, String> extra = MappUtils.genParamsMap(cmp);
        Set<String> keys = extra.keySet();
        for (String key : keys) {
            String value = extra.get(key);
            if (!TextUtils.isEmpty(value)) {
                // A value with a type prefix is split on ":", and splits[1], the segment after the
                // first colon, names what to look up; a value without a prefix is stored as
                // written.
                String prefixValue = MappUtils.matchParamType(value);
                if (!TextUtils.isEmpty(prefixValue)) {
                    String[] splits = prefixValue.split(":");
                    ParamType pt = ParamType.parse(splits[0]);
                    switch (pt) {
                        case PARAM:
                            // PARAM values come from the page parameter Bundle registered under
                            // this component's app and function ids, and nothing is added when no
                            // Bundle exists. A missing Bundle entry gives null, which
                            // JSONObject.put treats as removing the key.
                            String unionId = MappUtils.unionId(getComponent().getAppId(), getComponent().getFunId());
                            Bundle bundle = MappManager.getInstance(getContext()).getParam(unionId);
                            if (bundle != null) {
                                try {
                                    params.put(key, bundle.getString(splits[1]));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case CONTROL:
                            // CONTROL values are read only when the context is an Activity: a
                            // TextView gives its text, an IValueGetter its non-null value, and any
                            // other view type adds nothing.
                            if (getContext() instanceof Activity) {
                                try {
                                    View control = ((Activity) getContext()).findViewById(Utils.generateId(splits[1]));
                                    if (control instanceof TextView) {
                                        params.put(key, ((TextView) control).getText().toString());
                                    } else if (control instanceof IValueGetter) {
                                        Object controlObj = ((IValueGetter) control).getValue();
                                        if (controlObj != null) {
                                            params.put(key, controlObj.toString());
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            break;
                        case CONST:
                            try {
                                // CONST values come from ConstManager by the name after the colon.
                                params.put(key, ConstManager.getInstance(getContext()).getConst(splits[1]));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                } else {
                    try {
                        params.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // optString returns "" for absent keys, and des defaults to "1". These three entries are
        // removed, so they never appear in the content.
        String serverurl = params.optString("serverurl");
        String type = params.optString("type");
        String des = params.optString("des", "1");
        params.remove("serverurl");
        params.remove("type");
        params.remove("des");
        StringBuffer sb = new StringBuffer();
        Iterator<String> iters = params.keys();
        // The remaining values are joined with commas in the order keys() returns them; for a=1
        // and b=2 the result is "1,2" before trimming.
        while (iters.hasNext()) {
            String key = iters.next();
            String value = params.optString(key);
            sb.append(value).append(",");
        }
        // This strips the trailing comma added by the loop, and is skipped when there were no
        // values.
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        String content = sb.toString().trim();
        // With des "1", including when des is absent, the content is DES-encrypted and
        // hex-encoded; with any other des value it stays plain.
        if ("1".equals(des)) {
            content = DES.toHexString(DES.encrypt_PKCS7adding(content, DES.getKey()));
        }
        // Because optString never returns null, an absent or empty type makes the URL just
        // serverurl. Otherwise, with serverurl S, type T and des "0", the result is
        // "S/qr/T/0/1,2".
        if (type != null && TextUtils.isEmpty(type)) {
            return serverurl;
        }
        return String.format("%s/qr/%s/%s/%s", serverurl, type, des, content);
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public void gradeDraw(Canvas canvas) {
        canvas.getClipBounds(clipBounds);
        gradientDrawable.setBounds(clipBounds);
        gradientDrawable.draw(canvas);
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // The gradient is painted before super.onDraw so the QR image is drawn over it.
        if (hasGradient) {
            gradeDraw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The URL is rebuilt and a new runnable is submitted each time the bounds change, not on
        // every layout pass; with no Params child, nothing is loaded.
        if (changed) {
            Params params = (Params) component.selectSingleElement(Params.class);
            if (params != null) {
                String qrcodeUrl = buildUrl(params);
                WeQrCodeRunnable qrRunner = new WeQrCodeRunnable(this, qrcodeUrl);
                ThreadPoolHelper.getInstance().execInCached(qrRunner);
            }
        }
    }

    Handler handler = new Handler();

    @Override
    public void setBackgroundColor(int color) {
        // With a gradient, the colour goes into the drawable painted in onDraw and the view is
        // redrawn; otherwise the normal view background is set.
        if (hasGradient) {
            gradientDrawable.setColor(color);
            postInvalidate();
        } else {
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only when a gradient is present is the image turned into a bitmap and passed through
        // Utils.borderRadius with the scaled border and radius; otherwise the drawable is shown
        // unchanged.
        if (hasGradient) {
            Bitmap bmp = Utils.drawableToBitmap(drawable);
            bmp = Utils.borderRadius(bmp, border, radius);
            super.setImageDrawable(new BitmapDrawable(bmp));
        } else {
            super.setImageDrawable(drawable);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Recording the id and then going through setImageDrawable means resource images get the
        // same rounding as other drawables.
        this.defaultImageResId = resId;
        setImageDrawable(getResources().getDrawable(defaultImageResId));
    }
}
