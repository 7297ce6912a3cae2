/*
 * Turns a Component tree into Android views by looking up a ViewInflater for each component type
 * and walking the children depth first. The first inflate overload builds and returns a root view;
 * the second fills a caller's ViewGroup with a component's children. Both go through
 * inflateChildren, which creates each child, applies its style properties, recurses, then attaches
 * the child with layout params computed for its parent. Child components of fragment-backed
 * container types are not recursed into. The type-to-inflater map belongs to the single shared
 * instance, so addInflater and registerWidget change lookups for all later inflation and for
 * setCssClass.
 */
package com.telvanex.framework.inflate;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.component.WeGrid;
import com.telvanex.framework.component.WeList;
import com.telvanex.framework.component.WeMap;
import com.telvanex.framework.component.WeMenu;
import com.telvanex.framework.component.WeNav;
import com.telvanex.framework.component.WeSelectArea;
import com.telvanex.framework.component.WeSelectDate;
import com.telvanex.framework.component.WeSelectGroup;
import com.telvanex.framework.component.WeSelectTime;
import com.telvanex.framework.component.WeSlideGroup;
import com.telvanex.framework.component.WeSlides;
import com.telvanex.framework.component.WeTabs;
import com.telvanex.framework.component.WeTitle;
import com.telvanex.framework.component.WeWebView;
import com.telvanex.framework.component.WeWide;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.layout.WeBody;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.IValueSetter;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Style;
import com.telvanex.framework.mapp.css.PropertyValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>功能描述：</b>视图创建管理类<br>
 */
public class InflaterManager {
    private static final String logTag = InflaterManager.class.getSimpleName();

    /**
     * Context from the first getInstance call; later calls never replace it. It is used only to
     * reach MappManager for style lookup.
     */
    private Context context;

    /**
     * Keyed by component type name, or "widget-<widgetname>" for widgets. A put under an existing
     * key replaces the earlier inflater, including the built-in ones registered in the
     * constructor.
     */
    private Map<String, ViewInflater> inflaters = new HashMap<>();

    private static InflaterManager instance;

    /**
     * Builds the built-in registry. Each entry is its own inflater object with its own setter map,
     * so changing one type's setters does not affect another's.
     */
    private InflaterManager(Context context) {
        this.context = context;

        //注册所有组件渲染type
        inflaters.put(View.class.getSimpleName(), new ViewInflater());
        // Plain keys must equal Component.getCmpName() exactly. A type with no entry here is
        // skipped during inflation.
        inflaters.put("header", new HeaderViewInflater());
        inflaters.put("body", new BodyViewInflater());
        inflaters.put("footer", new FooterViewInflater());
        inflaters.put("text", new TextViewInflater());
        inflaters.put("button", new ButtonViewInflater());
        inflaters.put("line", new LineViewInflater());
        inflaters.put("back", new BackInflater());
        inflaters.put("navitem", new NavItemInflater());
        inflaters.put("iconfont", new IconfontViewInflater());
        inflaters.put("menubody", new MenuBodyViewInflater());
        inflaters.put("menuitem", new MenuItemInflater());
        inflaters.put("tabitem", new TabItemViewInflater());
        inflaters.put("table", new TableViewInflater());
        inflaters.put("slideitem", new SlideItemViewInflater());
        inflaters.put("slidetitle", new SlideTitleViewInflater());
        inflaters.put("group", new GroupViewInflater());
        inflaters.put("groupitem", new GroupItemViewInflater());
        inflaters.put("griditem", new GridItemViewInflater());
        inflaters.put("gridheader", new GridHeaderViewInflater());
        inflaters.put("listitem", new ListItemViewInflater());
        inflaters.put("listheader", new ListHeaderViewInflater());
        inflaters.put("listfooter", new WeListFooterInflater());
        inflaters.put("span", new SpanViewInflater());
        inflaters.put("nodata", new NoDataInflater());
        inflaters.put("selectitem", new SelectItemViewInflater());
        inflaters.put("img", new ImageViewInflater());
        inflaters.put("wideitem", new WideItemViewInflater());
        inflaters.put("ratingbar", new RatingBarViewInflater());
        inflaters.put("switch", new SwitchViewInflater());
        inflaters.put("qrcode", new QrCodeInflater());

        // Input variants use hyphenated keys, so the component name itself must carry the suffix,
        // e.g. "input-password".
        inflaters.put("datetime", new DateTimeViewInflater());
        inflaters.put("input-text", new InputTextViewInflater());
        inflaters.put("input-password", new InputPasswordViewInflater());
        inflaters.put("input-number", new InputNumberViewInflater());
        inflaters.put("input-email", new InputEmailViewInflater());
        inflaters.put("input-date", new InputDateViewInflater());
        inflaters.put("input-time", new InputTimeViewInflater());
        inflaters.put("input-textarea", new InputTextareaViewInflater());
        inflaters.put("input-barcode", new InputBarcodeViewInflater());
        inflaters.put("richtext", new WeRichTextInflater());
        inflaters.put("colorbar", new ColorbarViewInflater());
        inflaters.put("backtop", new BackTopViewInflater());
        inflaters.put("slidepages", new WeSlidePagesInflater());
        inflaters.put("slidepageitem", new WeSlidePageItemInflater());

        // Fragment-backed types: WeContainerInflater hosts an instance of the given class, and
        // inflateChildren does not recurse into them, so their child components are not inflated
        // here.
        inflaters.put("title", new WeContainerInflater(WeTitle.class));
        inflaters.put("nav", new WeContainerInflater(WeNav.class));
        inflaters.put("menu", new WeContainerInflater(WeMenu.class));
        inflaters.put("list", new WeContainerInflater(WeList.class));
        inflaters.put("grid", new WeContainerInflater(WeGrid.class));
        inflaters.put("tabs", new WeContainerInflater(WeTabs.class));
        inflaters.put("slides", new WeContainerInflater(WeSlides.class));
        inflaters.put("webview", new WeContainerInflater(WeWebView.class));
        inflaters.put("selectgroup", new WeContainerInflater(WeSelectGroup.class));
        inflaters.put("selectdate", new WeContainerInflater(WeSelectDate.class));
        inflaters.put("selecttime", new WeContainerInflater(WeSelectTime.class));
        inflaters.put("wide", new WeContainerInflater(WeWide.class));
        inflaters.put("slidegroup", new WeContainerInflater(WeSlideGroup.class));
        inflaters.put("selectarea", new WeContainerInflater(WeSelectArea.class));
        inflaters.put("map", new WeContainerInflater(WeMap.class));
    }

    /**
     * Resolves the registry key. A "widget" component maps to "widget-" plus its widgetname
     * element, so widgetname "clock" gives "widget-clock". Any other component uses its cmpName
     * unchanged. This matches the keys built by registerWidget.
     */
    private static String getInflaterName(Component cmp) {
        String cmpName = cmp.getCmpName();
        String widgetname = cmp.getSingleElementValue("widgetname");
        return "widget".equals(cmpName) ? String.format("%s-%s", "widget", widgetname) : cmpName;
    }

    /**
     * Depth-first builder shared by both inflate overloads. view is the parent being filled and is
     * cast to ViewGroup only when a child has an inflater. One try wraps the whole loop, so an
     * exception in any child, including a parent that is not a ViewGroup, is logged and the
     * remaining siblings and their subtrees are not built.
     */
    private void inflateChildren(Activity activity, Component cmp, View view, Style style, FragmentManager fragmentManager, String appId) {
        try {
            Component[] children = cmp.getChildCmps();
            for (Component child : children) {
                // Children inherit appId and funId from the parent before their properties are
                // generated. Every node in the tree therefore carries the same appId, which
                // setCssClass later uses to find the style.
                child.setAppId(appId);
                child.setFunId(cmp.getFunId());
                String inflaterName = getInflaterName(child);

                // Inflation always uses the NORMAL state; other states are applied later through
                // setCssClass.
                List<List<PropertyValue>> properties = MappUtils.genProperty(child, style, Component.State.NORMAL);

                ViewInflater inflater = inflaters.get(inflaterName);
                // A child whose type has no inflater is skipped silently, along with its whole
                // subtree.
                if (inflater != null) {
                    ViewGroup parent = (ViewGroup) view;
                    View subView = inflater.getView(activity, child, fragmentManager);
                    // Attributes are applied before recursion and before layout params, so the
                    // child is styled before anything is attached to it or it to its parent.
                    inflater.applyViewAttributes(properties, child, subView);
                    // WeContainerInflater直接返回
                    if (!(inflater instanceof WeContainerInflater)) {
                        // Recursion happens before the child is added to its parent, so each
                        // subtree is built detached and then attached in one step.
                        inflateChildren(activity, child, subView, style, fragmentManager, appId);
                    }
                    // Params are created for this parent's layout type; for example, a child under
                    // a LinearLayout gets LinearLayout.LayoutParams.
                    ViewGroup.LayoutParams params = inflater.applyLayoutParams(properties, child, parent);

                    // A WeBody may already sit inside a ScrollView or FrameLayout wrapper. The
                    // wrapper is added instead, because Android refuses to add a view that already
                    // has a parent.
                    if (subView instanceof WeBody
                            && (subView.getParent() instanceof ScrollView || subView.getParent() instanceof FrameLayout)) {
                        parent.addView((View) subView.getParent(), params);
                    } else {
                        parent.addView(subView, params);
                    }
                    // Values are set only after the view is attached and its subtree is in place.
                    if (subView instanceof IValueSetter) {
                        MappUtils.setValue(subView);
                    }
                }
            }
        } catch (Exception ex) {
            LogHelper.e(logTag, "rInflate error.", ex);
        }
    }

    /**
     * Lazily creates the single instance with double-checked locking. The context argument is used
     * only on the call that creates it.
     */
    public static InflaterManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InflaterManager.class) {
                if (instance == null) {
                    instance = new InflaterManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * 注册一种视图渲染器
     *
     * @param type     视图type
     * @param inflater 视图渲染器
     */
    public void addInflater(String type, ViewInflater inflater) {
        // Replaces any inflater already registered under the same type. Unlike the String
        // overload, an empty or null type is stored as given.
        inflaters.put(type, inflater);
    }

    /**
     * Registers an inflater by fully qualified class name; the class needs an accessible
     * no-argument constructor. An empty type throws. A missing class, a failed construction or a
     * class that is not a ViewInflater is only printed, and nothing is registered.
     */
    public void addInflater(String type, String inflaterName) {
        if (TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("param name is null.");
        }
        try {
            Class cl = Class.forName(inflaterName);
            ViewInflater inflater = (ViewInflater) cl.newInstance();
            addInflater(type, inflater);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 构建视图树
     */
    public View inflate(Activity activity, Component cmp, String appId, FragmentManager fragmentManager) {
        // Without an appId no style can be found, so an empty placeholder View is returned and
        // nothing is built.
        if (TextUtils.isEmpty(appId)) {
            LogHelper.i(logTag, "InflaterManager inflate, appid is null. component name is:" + cmp.getCmpName());
            return new View(activity);
        }

        // Stays a bare View when the root type has no inflater, so callers always get a non-null
        // view.
        View view = new View(activity);
        cmp.setAppId(appId);
        Style style = MappManager.getInstance(context).getStyle(appId);
        String inflaterName = getInflaterName(cmp);
        List<List<PropertyValue>> properties = MappUtils.genProperty(cmp, style, Component.State.NORMAL);

        ViewInflater inflater = inflaters.get(inflaterName);
        if (inflater == null) {
            LogHelper.d(logTag, "the inflater which name=" + inflaterName + " unregister.");
        } else {
            view = inflater.getView(activity, cmp, fragmentManager);
            inflater.applyViewAttributes(properties, cmp, view);
            // On the root, values are set before its children are inflated, whereas
            // inflateChildren sets each child's value after its subtree is built.
            if (view instanceof IValueSetter) {
                MappUtils.setValue(view);
            }

            // Unlike in inflateChildren, the root is recursed into even when its inflater is a
            // WeContainerInflater. The root gets no layout params here; the caller attaches it.
            inflateChildren(activity, cmp, view, style, fragmentManager, appId);
        }
        return view;
    }

    /**
     * Fills an existing ViewGroup with cmp's children. cmp itself gets no view and no appId; only
     * its children do, and they take cmp's funId.
     */
    public void inflate(Activity activity, Component cmp, String appId, ViewGroup viewGroup, FragmentManager fragmentManager) {
        if (TextUtils.isEmpty(appId)) {
            LogHelper.i(logTag, "InflaterManager inflate, appid is null. component name is:" + cmp.getCmpName());
            return;
        }

        // Style comes from the appId passed in, not from cmp.
        Style style = MappManager.getInstance(context).getStyle(appId);
        inflateChildren(activity, cmp, viewGroup, style, fragmentManager, appId);
    }

    /**
     * 添加一个公共或者graments组件
     */
    public void registerWidget(String name, Class<? extends WeWidget> widgetClass) {
        // The key uses the same "widget-" prefix that getInflaterName builds from a widget's
        // widgetname.
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("param widgetName is null.");
        }
        inflaters.put("widget-" + name, new WeContainerInflater(widgetClass));
    }

    /**
     * Loads the class by name. An empty name throws inside the try, so in this overload it is
     * printed rather than propagated. A class that cannot be loaded is printed, and nothing is
     * registered.
     */
    public void registerWidget(String name, String className) {
        try {
            Class cl = Class.forName(className);
            registerWidget(name, (Class<? extends WeWidget>) cl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reapplies view attributes for the given state. Layout params are left as they are. The
     * inflater is looked up by the same key as in inflate, so a widget uses its "widget-" key.
     * Views that do not implement IDefine, or whose type has no inflater, are skipped with a log line.
     */
    public void setCssClass(View view, Component.State state) {
        if (!(view instanceof Mapp.IDefine)) {
            LogHelper.i(logTag, "this view is not implements IDefine.");
            return;
        }
        Mapp.IDefine cmpDefine = (Mapp.IDefine) view;
        Component cmp = cmpDefine.getComponent();
        // The style comes from the appId the component received during inflation.
        Style style = MappManager.getInstance(context).getStyle(cmp.getAppId());

        // Uses the same property generation as inflation, but for the caller's state instead of
        // NORMAL.
        List<List<PropertyValue>> properties = MappUtils.genProperty(cmp, style, state);

        String inflaterName = getInflaterName(cmp);
        ViewInflater inflater = inflaters.get(inflaterName);
        if (inflater == null) {
            LogHelper.d(logTag, "the inflater which name=" + inflaterName + " unregister.");
            return;
        }
        inflater.applyViewAttributes(properties, cmp, view);
    }
}
