/*
 * Root mapp element of an app description. Its basicinfo, style and datasource children are
 * selected once and cached, while functions are scanned on each lookup. The app id, type, version
 * and jid getters read through basicinfo and return an empty string when it is absent. Nested
 * interfaces let views expose their Component, receive counts and draw gradients.
 */
package com.telvanex.framework.mapp;

import android.graphics.Canvas;
import android.text.TextUtils;

import com.telvanex.core.xml.dom.Element;
import com.telvanex.core.xml.dom.Node;

public class Mapp extends Element {

    public final static String ELEMENT = "mapp";

    public final static String APPTYPE_BUSINESS = "business";
    public final static String APPTYPE_LOGIN = "login";
    public final static String APPTYPE_PORTAL = "portal";

    private Basicinfo basicinfo;
    private Style style;
    private Datasource datasource;

    public Mapp() {
        super();
        setTagName(ELEMENT);
        setNamespace("http://im.fafacn.com/namespace/mapp");
    }

    /***
     * 获取应用ID
     */
    public String getAppId() {
        Basicinfo basicinfo = getBasicinfo();
        if (basicinfo != null) {
            return basicinfo.getAppId();
        }
        return "";
    }

    /***
     * 获取应用类型
     */
    public String getAppType() {
        Basicinfo basicinfo = getBasicinfo();
        if (basicinfo != null) {
            return basicinfo.getAppType();
        }
        return "";
    }

    /***
     * 获取应用版本
     */
    public String getAppVersion() {
        Basicinfo basicinfo = getBasicinfo();
        if (basicinfo != null) {
            return basicinfo.getAppVersion();
        }
        return "";
    }

    /**
     * Caches only a found element, so a missing basicinfo is searched for again on every call.
     */
    public Basicinfo getBasicinfo() {
        if (basicinfo != null) {
            return basicinfo;
        }
        basicinfo = (Basicinfo) selectSingleElement(Basicinfo.ELEMENT);
        return basicinfo;
    }

    /***
     * 获取数据源对象
     */
    public Datasource getDatasource() {
        if (datasource != null) {
            return datasource;
        }
        datasource = (Datasource) selectSingleElement(Datasource.ELEMENT);
        return datasource;
    }

    /***
     * 功能id获取功能对象
     * @param funcId
     */
    public Function getFuncById(String funcId) {
        // A null or empty id throws IllegalArgumentException instead of returning null.
        if (TextUtils.isEmpty(funcId)) {
            throw new IllegalArgumentException("function id is null");
        }
        Function result = null;
        // Not cached: each call walks the function children and returns the first whose functionid
        // equals funcId, or null.
        Node[] nodes = selectElements(Function.ELEMENT).toArray();
        int maxLength = nodes.length;
        for (int i = 0; i < maxLength; i++) {
            Function func = (Function) nodes[i];
            if (funcId.equals(func.getFunctionid())) {
                result = func;
                break;
            }
        }
        return result;
    }

    /***
     * 获取应用jid
     */
    public String getJid() {
        Basicinfo basicinfo = getBasicinfo();
        if (basicinfo != null) {
            return basicinfo.getJid();
        }
        return "";
    }

    public Style getStyle() {
        if (style != null) {
            return style;
        }
        style = (Style) selectSingleElement("style");
        return style;
    }

    public interface IGradientDraw {
        void gradeDraw(Canvas canvas);
    }

    /**
     * Implemented by views built from a Component; Click.fire and ClickWithLogin read the
     * Component through it.
     */
    public interface IDefine {
        public Component getComponent();
    }

    /**
     * Implemented by views that display a number; ShowNumBroadcast and ShowNumUpdate call showNum
     * with the count.
     */
    public interface IShowNum {
        public void showNum(int num);
    }
}
