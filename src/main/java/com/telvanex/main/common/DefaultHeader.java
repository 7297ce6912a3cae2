/*
 * Builds a page's title bar. It merges the default widgets parsed from R.xml.default_title with
 * the widgetcustom children of the given root component; custom entries override defaults that
 * share an id. genHeader resolves the app id, picks or inflates the container view, inflates the
 * merged header into it, and caches the back, title and two menu views. The getters and
 * setTitleContent and setTxtMenuContent read that cache, so they are only meaningful after
 * genHeader has returned true.
 */
package com.telvanex.main.common;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.main.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成页面标题栏（header），默认组件可被应用自定义组件覆盖
 */

public class DefaultHeader {

    /**
     * Container the header is inflated into. Set by genHeader, either from the ViewStub's inflated
     * view or from the passed ViewGroup.
     */
    private ViewGroup headerRoot;

    private View back;

    private TextView title;

    private WeIconfont iconfontMenu;

    private TextView txtMenu;

    /**
     * Returns false without inflating anything when the container is unusable, or when the root
     * comes from an app (its app id is not the framework marker) and defines no custom header.
     * Some of those checks come after the container is set up.
     */
    public boolean genHeader(Activity activity, Component root, String appId, View vroot) {
        // The root's own app id wins. The caller's appId is used only for framework widgets, with
        // the portal app's id as the fallback.
        appId = checkAppId(activity, root, appId);
        Component[] cmpsChild = root.getChildCmps("widgetcustom"); // 子控件

        Map<String, Component> widgetCustomMap = new HashMap<String, Component>();
        Component rootTemp = MappParser.parseComponent(activity.getResources().getXml(R.xml.default_title));
        Component[] cmpsDefaultChild = rootTemp.getChildCmps("widgetcustom");
        Map<String, Component> widgetCustomDefaultMap = new HashMap<String, Component>();
        // Defaults go in first so that the root's entries with the same id replace them in the
        // loop below.
        for (Component cmpChild : cmpsDefaultChild) {
            cmpChild.setAppId(appId);
            widgetCustomMap.put(cmpChild.getAttribute("id"), cmpChild);
        }
        for (Component cmpChild : cmpsChild) {
            cmpChild.setAppId(appId);
            widgetCustomMap.put(cmpChild.getAttribute("id"), cmpChild);
            // Only the root's own widgets are collected here, so this map tells whether the app
            // itself supplied a header.
            widgetCustomDefaultMap.put(cmpChild.getAttribute("id"), cmpChild);
        }

        if(!"this widget is not from framework.".equals(root.getAppId()) && widgetCustomDefaultMap.get("header") == null){
            return false;
        }

        if (vroot == null) {
            return false;
        }

        // A ViewStub is inflated once here and replaced by its layout. A view that is not a
        // ViewGroup cannot host the header and ends the call with false.
        if (vroot instanceof ViewStub) {
            View view = ((ViewStub) vroot).inflate();
            if (view instanceof ViewGroup) {
                headerRoot = (ViewGroup) view;
            } else {
                return false;
            }
        } else {
            if (vroot instanceof ViewGroup) {
                headerRoot = (ViewGroup) vroot;
            } else {
                return false;
            }
        }

        // Inflates the merged header entry, so the app's version is used when one exists and the
        // default one otherwise.
        InflaterManager.getInstance(activity).inflate(activity, widgetCustomMap.get("header"), appId, headerRoot, null);

        // Any of these lookups can return null when the inflated header lacks that id, and the
        // getters pass that null on.
        back = headerRoot.findViewById(Utils.generateId("back"));
        title = (TextView) headerRoot.findViewById(Utils.generateId("title"));
        iconfontMenu = (WeIconfont) headerRoot.findViewById(Utils.generateId("iconfont_menu"));
        txtMenu = (TextView) headerRoot.findViewById(Utils.generateId("text_menu"));

        // Both menu views start hidden. Callers must make them visible when a page uses them.
        if(iconfontMenu != null){
            iconfontMenu.setVisibility(View.GONE);
        }
        if(txtMenu != null){
            txtMenu.setVisibility(View.GONE);
        }
        if(title != null){
            title.setSingleLine();
            // The title is kept to one line, at most 150dp wide, and ends with an ellipsis when
            // the text is longer.
            title.setMaxWidth((int) Utils.dipToPx(activity, 150f));
            title.setEllipsize(TextUtils.TruncateAt.END);
        }

        return true;
    }

    /**
     * If root carries a real app id, that id is returned. Otherwise the passed id is returned, or
     * the portal app's id when the passed one is null or empty.
     */
    private String checkAppId(Activity context, Component root, String msutRoot) {
        if (!"this widget is not from framework.".equals(root.getAppId())) {
            msutRoot = root.getAppId();
        } else {
            if (TextUtils.isEmpty(msutRoot)) {
                msutRoot = MappManager.getInstance(context).getPortalMapp().getAppId();
            }
        }
        return msutRoot;
    }

    public View getBack() {
        return back;
    }

    public TextView getTitle() {
        return title;
    }

    public WeIconfont getIconFontMenu() {
        return iconfontMenu;
    }

    public TextView getTxtMenu() {
        return txtMenu;
    }

    public ViewGroup getHeaderRoot() {
        return headerRoot;
    }

    /**
     * 为左边标题赋值
     *
     * @param titleTxt 标题文字内容
     * 如果定义的时候没有赋值就添加值
     */
    public void setTitleContent(String titleTxt){
        // A title already set by the header definition takes precedence. titleTxt is only applied
        // when the title is empty. The method needs genHeader to have found a title view.
        if(TextUtils.isEmpty(title.getText())){
            title.setText(titleTxt);
        }else{
            title.setText(title.getText());
        }
    }
    /**
     * 为右边按钮标题赋值
     *
     * @param txt 标题文字内容
     * 如果定义的时候没有赋值就添加值
     */
    public void setTxtMenuContent(String txt){
        // Same rule for the right-hand menu text: an existing text is kept, and txt fills it only
        // when empty.
        if(TextUtils.isEmpty(txtMenu.getText())){
            txtMenu.setText(txt);
        }else{
            txtMenu.setText(txtMenu.getText());
        }
    }
}
