/*
 * Keeps the process-wide registry of Mapp definitions by app id and launches their functions in
 * BaseActivity. addMapp stores a parsed Mapp, keeps the higher numeric version when an id repeats,
 * and appends theme text from the default_style XML resource to its style. Portal and login mapps
 * are cached in fields, set at registration or found later by scanning app types. Per-function
 * params, data and native share params sit in side maps keyed by MappUtils.unionId(appId, funId),
 * so a setter and its getter must use the same combined key. caseView walks a view tree and
 * inflates the case branch whose expression evaluates to "true".
 */
package com.telvanex.framework.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.core.IClean;
import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.component.WeDialog;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.layout.WeFooter;
import com.telvanex.framework.mapp.Auth;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Datasource;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.mapp.Style;
import com.telvanex.framework.mapp.exp.Case;
import com.telvanex.framework.mapp.exp.CaseItem;
import com.telvanex.framework.natives.BigPicture;
import com.telvanex.framework.natives.Camera;
import com.telvanex.framework.natives.Cropper;
import com.telvanex.framework.natives.INative;
import com.telvanex.framework.natives.ImagePick;
import com.telvanex.framework.natives.NativeAlipay;
import com.telvanex.framework.natives.NativeMAIL;
import com.telvanex.framework.natives.NativeOpenUrl;
import com.telvanex.framework.natives.NativeSMS;
import com.telvanex.framework.natives.NativeSocialShare;
import com.telvanex.framework.natives.NativeTel;
import com.telvanex.framework.natives.NativeWeChat;
import com.telvanex.framework.natives.NativeWeShare;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class MappManager implements IClean {
    public static final String FUN_LOGIN = "login";
    public static final String KEY_APPID = "__KEY__APPID__";
    public static final String KEY_FUNID = "__KEY__FUNID__";
    public static final String KEY_DATA = "__KEY__DATA__";
    public static final String KEY_PARAMS = "__KEY__PARAMS__";
    private static final String TAG = MappManager.class.getSimpleName();

    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed manager.
     */
    private static volatile MappManager instance = null;

    /**
     * Holds one Mapp per app id. It is volatile because removePortalMapp may swap in a new map.
     */
    private volatile Map<String, Mapp> mapps = new HashMap<String, Mapp>();
    /**
     * Bundles stored by setParam or startFun under the unionId of app and function id. startFun
     * puts its parameters here rather than into the Intent.
     */
    private Map<String, Bundle> params = new HashMap<String, Bundle>();
    /**
     * Holds JSON data per function key. setData stores an empty object for null, so getData
     * returns null only for keys never set.
     */
    private Map<String, JSONObject> datas = new HashMap<String, JSONObject>();
    /**
     * Holds native share parameters per function key, with the same empty-for-null rule as datas.
     */
    private Map<String, JSONArray> nativeParams = new HashMap<String, JSONArray>();
    /**
     * Maps an exec type to its native handler. Lookup is an exact, case-sensitive string match, so
     * "Native_Tel" and "NATIVE_TEL" are different keys.
     */
    private Map<String, INative> features = new HashMap<String, INative>();
    private Context context;
    /**
     * Cache for the mapp of type "portal". It is filled by addMapp or lazily by getPortalMapp, and
     * cleared by removePortalMapp.
     */
    private Mapp portalMapp;
    private Mapp loginMapp;
    /**
     * Set by setDialog and dismissed by closeDialog; nothing in this class creates a dialog
     * itself.
     */
    private WeDialog dialog;

    /**
     * Runs once per singleton, so the context passed to the first getInstance call is the one kept
     * for resource and background checks. Each of the three image keys gets its own ImagePick
     * instance.
     */
    private MappManager(Context context) {
        this.context = context;

        features.put("NATIVE_CAMERA_IMAGE", new Camera());
        features.put("NATIVE_OPENURL", new NativeOpenUrl());
        features.put("NATIVE_ALI_PAY", new NativeAlipay());
        features.put("NATIVE_THIRD_PAY", new NativeWeChat());
        features.put("NATIVE_CROP_IMAGE", new Cropper());
        features.put("NATIVE_MODIFY_HEADER", new ImagePick());
        features.put("NATIVE_SELECT_PIC", new ImagePick());
        features.put("NATIVE_TAKE_PHOTO", new ImagePick());
        features.put("NATIVE_LOOK_BIGPIC", new BigPicture());
        features.put("NATIVE_SOCIAL_SHARE", new NativeSocialShare());
        features.put("Native_Tel", new NativeTel());
        features.put("Native_SMS", new NativeSMS());
        features.put("Native_MAIL", new NativeMAIL());

        features.put("NATIVE_We_SHARE", new NativeWeShare());
    }

    /**
     * Inflates a component's children into parent, then fills them with data and binds them. The
     * order matters because setValue and bind work on the views that inflate has just added.
     * Parents that are not ViewGroups are left untouched.
     */
    private static void inflateAndBind(Activity context, View parent, Component component, String id, JSONObject data, FragmentManager fm) {
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            InflaterManager.getInstance(context).inflate(context, component, id, vg, fm);
            MappUtils.setValue(parent, data);
            BindManager.getInstance(context).bind(parent);
        }
    }

    /**
     * Appends the text of the matching theme block from res/xml/default_style to the mapp's style
     * value.
     */
    private void applyThemeStyle(Mapp mapp) {
        String val = "";
        XmlResourceParser parser = null;

        try {
            parser = context.getResources().getXml(R.xml.default_style);
            boolean isfiner = false;
            int eventType = parser.next();
            String tag;
            String tname = null;
            // The loop stops at the first match. The last seen themeid attribute is remembered in
            // tname, so a later TEXT event can be tied to its style element.
            while (!isfiner && eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        tag = parser.getName();
                        if ("style".equals(tag)) {
                            tname = parser.getAttributeValue(null, "themeid");
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // A text event counts only while the most recent style start tag carried
                        // this mapp's theme id.
                        if (mapp.getBasicinfo().getAppThemeId().equals(tname)) {
                            val = parser.getText();
                            isfiner = true;
                        }
                        break;
                }
                eventType = parser.next();

            }
        } catch (Exception e) {
            // Any parse error, including a null theme id, is printed and leaves val empty, so the
            // style still gets the newline appended below.
            e.printStackTrace();
        } finally {
            // The parser is closed on every path, including after an exception.
            if (parser != null) {
                parser.close();
            }
        }


        // With no match this appends just "\n". Each call appends again, so a given Mapp object
        // should pass through here once, as addMapp arranges for new or newer entries.
        mapp.getStyle().setValue(mapp.getStyle().getValue() + "\n" + val);
    }

    /**
     * Uses double-checked locking on the class. Later calls ignore their context argument.
     */
    public static MappManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MappManager.class) {
                if (instance == null) {
                    instance = new MappManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Null is ignored. A new app id is stored and themed, and its type may set the portal or login
     * cache.
     */
    public void addMapp(Mapp mapp) {
        if (mapp != null) {
            String appid = mapp.getAppId();
            if (!mapps.containsKey(appid)) {
                if ("portal".equals(mapp.getAppType())) {
                    portalMapp = mapp;
                }
                if ("login".equals(mapp.getAppType())) {
                    loginMapp = mapp;
                }
                mapps.put(appid, mapp);
                applyThemeStyle(mapp);
            } else {
                // Versions are parsed as integers, with 0 as the fallback. A stored "3" and an
                // incoming "4" replace the entry, while an incoming "3" or "beta" (parsed as 0)
                // keeps the old one.
                int oldVer = Utils.tryParse(mapps.get(appid).getAppVersion(), 0);
                int newVer = Utils.tryParse(mapp.getAppVersion(), 0);
                if (newVer > oldVer) {
                    // Replacement changes only the map; the portalMapp and loginMapp fields keep
                    // the object they held.
                    mapps.put(appid, mapp);
                    applyThemeStyle(mapp);
                }
            }
        }
    }

    /**
     * Parses the XML with MappParser and applies the same registration and version rules.
     */
    public void addMapp(XmlPullParser parser) {
        addMapp(MappParser.parseMapp(parser));
    }

    /**
     * Resolves case components in the subtree under parent, inflating the matching branch into
     * each IDefine view that has a Case.
     */
    public void caseView(final Activity context, View parent, String id, JSONObject data, FragmentManager fm) {
        if (parent instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) parent;
            // Children are copied to a list first, so the loop walks the children present at
            // entry.
            List<View> views = new ArrayList<View>();
            for (int i = 0; i < vg.getChildCount(); i++) {
                views.add(vg.getChildAt(i));
            }
            for (int i = 0; i < views.size(); i++) {
                View v = views.get(i);
                if (v instanceof Mapp.IDefine) {
                    Mapp.IDefine view = (Mapp.IDefine) v;
                    final Component component = view.getComponent();
                    final Case ca = component.getCase();
                    if (ca != null) {
                        boolean def = true;
                        // Every item whose expression yields "true" is inflated, so several
                        // branches can be added to one view. def stays true only when none
                        // matched.
                        for (CaseItem caseItem : ca.getCaseItems()) {
                            if (!TextUtils.isEmpty(caseItem.getExp())) {
                                // getFunction throws IllegalArgumentException if the component's
                                // app id is not registered.
                                Function function = MappManager.getInstance(context).getFunction(component.getAppId(), component.getFunId());
                                if (function != null && function.getExpression(caseItem.getExp()) != null) {
                                    // replaceFormula resolves the expression text against the
                                    // component, view and data. Only the exact string "true"
                                    // selects the branch.
                                    String val = MappUtils.replaceFormula(function.getExpression(caseItem.getExp()).getValue(), component, context, v, data);
                                    if ("true".equals(val)) {
                                        // The branch inherits the app and function ids, so its own
                                        // children resolve against the same Mapp.
                                        caseItem.setAppId(component.getAppId());
                                        caseItem.setFunId(component.getFunId());
                                        inflateAndBind(context, v, caseItem, id, data, fm);
                                        def = false;
                                    }
                                }
                            }
                        }
                        if (def) {
                            if (ca.getDefault() != null) {
                                ca.getDefault().setAppId(component.getAppId());
                                ca.getDefault().setFunId(component.getFunId());
                                // A footer whose default branch has no child components is hidden
                                // rather than inflated empty.
                                if (v instanceof WeFooter) {
                                    if (ca.getDefault().getChildCmps().length == 0) {
                                        v.setVisibility(View.GONE);
                                    } else {
                                        inflateAndBind(context, v, ca.getDefault(), id, data, fm);
                                    }
                                } else {
                                    inflateAndBind(context, v, ca.getDefault(), id, data, fm);
                                }
                            }
                        }
                    }
                }
                // Recursion runs after any inflation, so nested cases inside freshly inflated
                // content are resolved too.
                caseView(context, v, id, data, fm);
            }
        }
    }


    /**
     * Only the static reference is dropped. Holders of this object keep it, and the next
     * getInstance builds a new manager with empty maps and a fresh feature table.
     */
    @Override
    public void cleanup() {
        instance = null;
    }

    /**
     * The dialog is not dismissed while Utils.isAppBg reports the app in the background, and the
     * reference is kept after dismissal.
     */
    public void closeDialog() {
        if (dialog != null && !Utils.isAppBg(context)) {
            dialog.dismiss();
        }
    }

    public Function getAppRoot() {
        return getAppRoot(null);
    }

    /**
     * A null or empty appId selects the portal mapp. Returns null when no mapp is found; otherwise
     * returns the function named by the mapp's root id.
     */
    public Function getAppRoot(String appId) {
        Mapp mapp = null;
        if (TextUtils.isEmpty(appId)) {
            if (portalMapp == null) {
                mapp = getPortalMapp();
            } else {
                mapp = portalMapp;
            }
        } else {
            mapp = mapps.get(appId);
        }
        if (mapp == null) {
            return null;
        }
        return mapp.getFuncById(mapp.getBasicinfo().getAppRootId());
    }

    public JSONObject getData(String key) {
        return datas.get(key);
    }

    /**
     * Unlike getMapp, an unknown id throws IllegalArgumentException instead of returning null.
     * getFunction and getStyle follow the same rule.
     */
    public Datasource getDatasource(String appId) {
        Mapp mapp = getMapp(appId);
        if (mapp == null) {
            throw new IllegalArgumentException("can't find the mapp, appid is:" + appId);
        }
        return mapp.getDatasource();
    }

    /**
     * Returns null for an exec type with no registered handler.
     */
    public INative getFeature(String execType) {
        return features.get(execType);
    }

    public Function getFunction(String appId, String functionId) {
        Mapp mapp = getMapp(appId);
        if (mapp == null) {
            throw new IllegalArgumentException("can't find the mapp, appid is:" + appId);
        }
        return mapp.getFuncById(functionId);
    }

    /**
     * Falls back to scanning for a mapp of type "login" and caches the first one found. With
     * several such mapps, HashMap iteration order decides which one is picked.
     */
    public Mapp getLoginMapp() {
        if (loginMapp == null) {
            Iterator<Mapp> iter = mapps.values().iterator();
            while (iter.hasNext()) {
                Mapp mapp = iter.next();
                if ("login".equals(mapp.getAppType())) {
                    loginMapp = mapp;
                    return mapp;
                }
            }
            return null;
        }
        return loginMapp;
    }

    public Mapp getMapp(String appId) {
        return mapps.get(appId);
    }

    public JSONArray getNativeParam(String key) {
        return nativeParams.get(key);
    }

    public Bundle getParam(String key) {
        return params.get(key);
    }

    /**
     * Same lazy lookup as getLoginMapp, for type "portal".
     */
    public Mapp getPortalMapp() {
        if (portalMapp == null) {
            Iterator<Mapp> iter = mapps.values().iterator();
            while (iter.hasNext()) {
                Mapp mapp = iter.next();
                if ("portal".equals(mapp.getAppType())) {
                    portalMapp = mapp;
                    return mapp;
                }
            }
            return null;
        }
        return portalMapp;
    }

    public Style getStyle(String appId) {
        Mapp mapp = getMapp(appId);
        if (mapp == null) {
            throw new IllegalArgumentException("can't find the mapp, appid is:" + appId);
        }
        return mapp.getStyle();
    }

    /**
     * Only the map entry is removed; a cached portal or login reference to that mapp stays.
     */
    public void removeMapp(String appId) {
        mapps.remove(appId);
    }

    /**
     * Clears the portal cache and removes every mapp of type "portal" through the iterator.
     */
    public void removePortalMapp() {
        if (portalMapp != null) {
            portalMapp = null;
        }
        try {
            Iterator<Mapp> iter = mapps.values().iterator();
            while (iter.hasNext()) {
                Mapp mapp = iter.next();
                if ("portal".equals(mapp.getAppType())) {
                    iter.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
            // If the map changes during the scan, the whole map is replaced with an empty one, so
            // every registered mapp is dropped, not only portals.
            mapps = new HashMap<String, Mapp>();
        }
    }

    /**
     * Stored under MappUtils.unionId(appId, funId); getData expects that combined key, not the
     * bare ids.
     */
    public void setData(String appId, String funId, JSONObject data) {
        datas.put(MappUtils.unionId(appId, funId), (data == null ? new JSONObject() : data));
    }

    public void setDialog(WeDialog dialog) {
        this.dialog = dialog;
    }

    public void setNativeShareParam(String appId, String functionId, JSONArray params) {
        nativeParams.put(MappUtils.unionId(appId, functionId), (params == null ? new JSONArray() : params));
    }

    /**
     * A null Bundle is stored as an empty one, so getParam returns non-null for any key set here.
     */
    public void setParam(String appId, String functionId, Bundle params) {
        this.params.put(MappUtils.unionId(appId, functionId), (params == null ? new Bundle() : params));
    }

    public void showLogin(Activity from) {
        showLogin(from, true);
    }

    /**
     * Opens the login function of the portal mapp in a new BaseActivity for result. from must be a
     * BaseActivity, because it is cast to mark the re-login.
     */
    public void showLogin(Activity from, boolean clear) {
        Mapp mapp = getPortalMapp();
        if (mapp == null) {
            String packageName = from.getPackageName();
            // If no portal mapp is registered, res/xml/main is looked up by name in the caller's
            // package. getIdentifier returns 0 when it is absent, which leads to the exception.
            int id = from.getResources().getIdentifier("main", "xml", packageName);
            if (id > 0) {
                mapp = MappParser.parseMapp(from.getResources().getXml(id));
                addMapp(mapp);
            } else {
                throw new IllegalArgumentException("login function is undefined.");
            }
        }
        // Function id FUN_LOGIN is looked up through the static instance; a portal mapp without it
        // throws.
        Function function = instance.getFunction(mapp.getAppId(), FUN_LOGIN);
        if (function == null) {
            throw new IllegalArgumentException("app root function is undefined.");
        }
        Intent intent = new Intent(from, BaseActivity.class);
        intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
        if (clear) {
            // CLEAR_TOP closes the activities above an existing BaseActivity in the task before
            // showing login.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        Bundle data = new Bundle();
        data.putString(MappManager.KEY_APPID, mapp.getAppId());
        data.putString(MappManager.KEY_FUNID, function.getFunctionid());
        // The relogin flag in the bundle and setReLogin on the caller together mark this launch as
        // a re-login.
        data.putBoolean("relogin", true);
        intent.putExtra(MappManager.KEY_DATA, data);
        ((BaseActivity) from).setReLogin(true);
        from.startActivityForResult(intent, 61442);
    }

    /**
     * Starts functionId of appId in a new BaseActivity; params must not be null.
     */
    public void startFun(Context context, String appId, String functionId, JSONArray params) {
        Bundle data = new Bundle();
        Bundle paramBundle = new Bundle();
        // Each JSONObject element maps paramName to paramValue as strings, with optString giving
        // "" for a missing field. Non-object elements are skipped, and a later duplicate name
        // overwrites an earlier one. For example, [{"paramName":"id","paramValue":"7"}] yields
        // id="7".
        for (int i = 0; i < params.length(); i++) {
            try {
                Object obj = params.get(i);
                if (obj instanceof JSONObject) {
                    JSONObject json = (JSONObject) obj;
                    paramBundle.putString(json.optString("paramName"), json.optString("paramValue"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
        // The parameter Bundle goes into the params map rather than the Intent. The started
        // activity gets only the ids and must read the Bundle back with getParam.
        MappManager.getInstance(context).setParam(appId, functionId, paramBundle);
        data.putString(MappManager.KEY_APPID, appId);
        data.putString(MappManager.KEY_FUNID, functionId);
        intent.putExtra(MappManager.KEY_DATA, data);
        context.startActivity(intent);
    }

    /**
     * Opens appId from the BaseActivity that owns v. An unknown mapp or a missing root function
     * only shows a toast.
     */
    public void startMapp(View v, String appId) {
        BaseActivity activity = (BaseActivity) v.getContext();
        Mapp mapp = getMapp(appId);
        if (mapp == null) {
            LogHelper.i(TAG, "loading app configuration failed.");
            activity.toast(activity.getString(R.string._txt_start_mapp_error));
        } else {
            Auth auth = mapp.getBasicinfo().getAuth();
            // An auth type that is neither empty nor "none" routes through an AUTH activity with
            // the auth URL instead of the root function.
            if (auth != null && !TextUtils.isEmpty(auth.getType()) && !auth.getType().equals("none")) {
                Intent intent = new Intent(v.getContext(), BaseActivity.class);
                intent.putExtra("_activity_type_", ActivityType.AUTH.toString());
                Bundle data = new Bundle();
                data.putString(KEY_APPID, appId);
                data.putString("key_url", mapp.getBasicinfo().getAuth().getAuthUrl());
                intent.putExtra(KEY_DATA, data);
                v.getContext().startActivity(intent);
            } else {
                Function function = getAppRoot(appId);
                if (function == null) {
                    LogHelper.i(TAG, "loading app configuration failed.");
                    activity.toast(activity.getString(R.string._txt_start_mapp_error));
                } else {
                    Intent intent = new Intent(v.getContext(), BaseActivity.class);
                    intent.putExtra("_activity_type_", ActivityType.FUNCTION.toString());
                    Bundle data = new Bundle();
                    data.putString(KEY_APPID, appId);
                    data.putString(KEY_FUNID, function.getFunctionid());
                    intent.putExtra(KEY_DATA, data);
                    v.getContext().startActivity(intent);
                }
            }
        }

    }
}
