/*
 * Launch activity that decides which portal definition to use, then shows either its login
 * template or its portal root template as a fragment in the container. The portal can come from
 * the bundled XML resource, from a copy cached in the portal table, or from XML in the server's
 * portal response. showMapp loads whichever of these has the highest version and then hands off to
 * showLogin or showPortal; the flag of the same name records which screen is up. A broadcast
 * receiver reacts to messaging connection changes, login errors, share clicks and completed update
 * downloads. On resume, session start and end records are posted to a log endpoint and reconciled
 * with local rows.
 */
package com.telvanex.main.activity;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.core.xmpp.XmppManager;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.Template;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.fragment.GuideFragment;
import com.telvanex.main.injector.DaggerWeActivityComponet;
import com.telvanex.main.injector.WeActivityComponet;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.presenter.GetPortalXmlPresenter;
import com.telvanex.main.service.MainService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the presenter's view so the portal request made at the end of initLocalxml reports
 * back through onGetPortalSuccess and onGetPortalFailure.
 */
public class ContextCloudActivity extends BaseActivity implements GetPortalXmlPresenter.GetPortalXmlMvpView {
    private static final String TAG = ContextCloudActivity.class.getSimpleName();
    /**
     * Portal manager singleton, assigned in onCreate before the first showMapp call, which reads
     * it directly.
     */
    private MappManager instance;
    /**
     * showLogin sets it to true once the login template is displayed, and showPortal sets it to
     * false once the portal template is displayed. showMapp presets it to the value the chosen
     * method expects. While it is true, onKeyDown consumes every key event.
     */
    private boolean showLogin = false;

    /**
     * Injected only when onCreate finds a network; otherwise it stays null, which initLocalxml
     * checks before asking for the portal.
     */
    @Inject
    GetPortalXmlPresenter presenter;

    /**
     * The fields below are filled by onDataRequested from the first entry of the portal response's
     * data array. Missing keys become empty strings through optString.
     */
    private String appDownUrl;
    private String appMsg;
    private String appUpdateDesc;
    private String appUpdateReturncode;
    private String appVersion;
    private String sceneid;
    private String sceneupdate;
    private String sceneversion;
    /**
     * Server-sent portal XML; showMapp uses it when sceneversion is newer than the loaded portal,
     * and strips line breaks and tabs from it in place.
     */
    private String xmlcontent;

    /**
     * Cached portal XML and its version, written by initLocalxml on a worker thread and later read
     * by showMapp on the UI thread.
     */
    private String localxml;
    private String localxmlversion;

    WeActivityComponet componet;

    /**
     * Makes onDataRequested run for the first successful portal response only.
     */
    private boolean isShown = false;

    /**
     * Stays -1 until the user confirms an update; completed downloads with any other id are
     * ignored by the receiver.
     */
    private long updateDownloadId = -1;

    /**
     * Forces one updateLoginfo call on the first onResume after onCreate, even when no end time is
     * stored.
     */
    private boolean isOncreate;
    private GlobalDB globalDB;

    @Inject
    SQLiteManager sqLiteManager;
    SettingsManager settings;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOncreate = true;
        // Makes the container background transparent.
        getWindow().getDecorView().findViewById(R.id.container).setBackgroundResource(R.color.transparent);
        settings = SettingsManager.getInstance(mContext);
        // The guide resource is a comma-separated list of drawable names, shown once until
        // key_is_guide is set. For "a,b" with only "a" present, getIdentifier returns 0 for "b",
        // so it is dropped and one id is passed. If no name resolves, no guide is started.
        String guide = getString(R.string.guide);
        if (!settings.getBoolean("key_is_guide") && !TextUtils.isEmpty(guide)) {
            ArrayList<Integer> rids = new ArrayList<Integer>();
            String[] ids = guide.split(",");
            for (String id : ids) {
                int rid = getResources().getIdentifier(id, "drawable", getPackageName());
                if (rid > 0) {
                    rids.add(rid);
                }
            }
            if (rids.size() > 0) {
                // Starts a generic host activity running GuideFragment over the drawable ids; this
                // activity keeps initialising underneath it.
                Intent intent = new Intent(this, BaseActivity.class);
                intent.putExtra("_activity_type_", ActivityType.NATIVE.toString());
                intent.putExtra("_fragment_class_name_", GuideFragment.class.getName());
                intent.putIntegerArrayListExtra("drawables", rids);
                startActivity(intent);
            }
        }
        instance = MappManager.getInstance(this);
        globalDB = GlobalDB.getInstance(WeApp.get());
        // Dependency injection runs only with a network, so offline the presenter is never set and
        // no portal request is made.
        if (Utils.hasNetwork(this)) {
            createComponent();
            inject();
            presenter.setMvpView(this);
        }
        // Runs asynchronously: it reads the cached portal and then requests the server portal. The
        // showMapp call at the end of onCreate therefore usually runs before localxml is loaded.
        initLocalxml(getApplicationContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvanex.action.XMPP_CONNECTION_CHANGED");
        intentFilter.addAction("com.telvanex.action.XMPP_REMOTE_SERVER_ERROR");
        intentFilter.addAction("com.telvanex.action.XMPP_ERROR_PASSWORD");
        intentFilter.addAction("com.telvanex.action.ACTION_CLICK_WE_SHARE_FUNCTION");
        Utils.registerReceiver(this, mReceiver, intentFilter);
        // The download manager's broadcast comes from another app, so it is registered apart.
        registerReceiver(mReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        // Constants must be registered before showMapp builds any template that may look them up.
        registerConst();
        String currentTempFilePath = "";
        // Empties the temp directory, the same directory the update APK is downloaded into.
        if (WeUtils.checkIsHaveSD()) {
            currentTempFilePath = DirManager.getInstance(mContext).getPath("tmp");
            WeUtils.deleteFile(currentTempFilePath);
        }
        // A successful restore sets isRestoreInstance, after which the receiver ignores
        // connection-change broadcasts.
        if(settings.isLogin())LoginHelper.restoreInstanceState(this, new LoginHelper.IRestoreInstanceState() {

            @Override
            public void onSuccess() {
                isRestoreInstance = true;
            }

            @Override
            public void onFailure() {

            }
        });
        // First display uses the portal already held by the manager or the bundled XML, because
        // server and cached XML have not arrived yet.
        showMapp();
    }


    @Override
    protected void onDestroy() {
        // Only the main receiver object is unregistered here; it was registered twice in onCreate.
        unregisterReceiver(mReceiver);
        MediaWrap.getMediaWrapInstance().stopPlay();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts session logs when an end time was recorded, or on the first resume after creation.
        if (!WeUtils.isEmptyOrNull(settings.getString("key_end_time"))||isOncreate) {
            updateLoginfo();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the login screen is shown, every key is swallowed; otherwise normal handling
        // applies.
        return showLogin || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the current portal so onRestoreInstanceState can put it back into the manager.
        Mapp mapp = MappManager.getInstance(this).getPortalMapp();
        if (mapp != null) {
            outState.putParcelable("mapp", mapp);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Mapp mapp = savedInstanceState.getParcelable("mapp");
        MappManager.getInstance(this).addMapp(mapp);
    }

    @Override
    protected void createComponent() {
        super.createComponent();
        // Builds the activity component on the app-wide component; inject must run after this,
        // since it uses componet.
        componet = DaggerWeActivityComponet.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityModule(new ActivityModule(this))
                .build();
    }

    @Override
    protected void inject() {
        componet.inject(this);
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the portal and
        // login state survive.
        moveTaskToBack(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaWrap.getMediaWrapInstance().stopPlay();

    }

    @Override
    protected void onStop() {
        super.onStop();
        MediaWrap.getMediaWrapInstance().stopPlay();

    }

    /**
     * Handles all broadcasts registered in onCreate, including the system download-complete
     * broadcast.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.telvanex.action.XMPP_CONNECTION_CHANGED":
                    // Connection changes are handled only when logged in, not during a relogin,
                    // and not after a restored login.
                    if (settings.isLogin() && !isReLogin() && !isRestoreInstance) onConnectionChange(intent);
                    break;
                case "com.telvanex.action.XMPP_REMOTE_SERVER_ERROR":
                    MainService.toast(getString(R.string.txt_login_error));
                    closeProgressDialog();
                    break;
                case "com.telvanex.action.XMPP_ERROR_PASSWORD":
                    MainService.toast(getString(R.string.txt_account_or_pwd_error));
                    closeProgressDialog();
                    // Clearing the login flag lets showMapp pick the login template again when the
                    // portal root is "login".
                    SettingsManager.getInstance(context).setValue("KEY_ISLOGIN", false);
                    showMapp();
                    break;
                case DownloadManager.ACTION_DOWNLOAD_COMPLETE:
                    // Uses -1 as the default; any id other than the one recorded by the update
                    // dialog is ignored.
                    long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (downloadId == -1 || downloadId != updateDownloadId) {
                        break;
                    }
                    String path = DirManager.getInstance(getApplicationContext()).getPath("tmp");
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    // Hands the downloaded APK in the temp directory to the package installer,
                    // then closes this activity.
                    it.setDataAndType(Uri.fromFile(new File(path+"/we_android.apk")), "application/vnd.android.package-archive");
                    ContextCloudActivity.this.startActivity(it);
                    ContextCloudActivity.this.finish();
                    break;
                case "com.telvanex.action.ACTION_CLICK_WE_SHARE_FUNCTION" :
                    // Forwards the share bundle unchanged to WeShareActivity.
                    Bundle data = intent.getBundleExtra("_SHARE_KEY_DATA_");
                    Intent startIntent = new Intent(getApplicationContext(), WeShareActivity.class);
                    startIntent.putExtra("_SHARE_KEY_DATA_",data);
                    startActivity(startIntent);
                    break;
            }
        }
    };
    /**
     * Set only by the restore callback in onCreate; once true, connection changes are no longer
     * acted on.
     */
    private boolean isRestoreInstance = false;

    /**
     * On CONNECTED with saved login settings, loads contacts, contact status, groups and roles
     * from the service. It then shows the portal and clears the first-login flag. On DISCONNECTED
     * it only clears contact status.
     */
    private void onConnectionChange(Intent intent) {
        if (SettingsManager.getInstance(this).getBoolean("KEY_ISLOGIN")) {
            int status = intent.getIntExtra(XmppManager.KEY_NEW_STATE, 0);
            LogHelper.d(TAG, "onConnectionChange  onConnectionChange=" + status);
            if (status == XmppManager.CONNECTED) {
                if (AppManager.getLoginSettings() != null) {
                    // The returned instance is not kept; getLoginSettings is read again on the
                    // next line.
                    AppManager.getInstance(this);
                    LoginSettings ls = AppManager.getLoginSettings();
                    try {
                        WeContactsManager contactsManager = WeContactsManager.getInstance(mContext);
                        String bareId = AppManager.getInstance(mContext).getBareAddress();
                        contactsManager.loadFromServer(MainService.getService(), bareId);
                        contactsManager.reflashWeContactStatus(MainService.getService(), bareId);
                        ChatGroupManager.getInstance(mContext).loadFromServer(MainService.getService());
                        RoleManager.getInstance(mContext).loadFromServer(MainService.getService());
                        if (!isReLogin()) {
                            showMapp();
                        }
                        ls.setFristLoging(false);
                        LoginHelper.saveLoginSettings(ls, null);
                    } catch (Exception e) {
                        LogHelper.d(TAG, "onLoadFinished  Exception=" + e.getMessage());
                        if (e.getMessage() != null) {
                            // The first suffix matches the message showPortal throws when no
                            // function or template is found, which reaches this catch when
                            // showMapp runs here.
                            if (e.getMessage().endsWith("portal or app root function is undefined.") || e.getMessage().endsWith(
                                "app root function has no template.")) {
                                toast(getString(R.string.txt_loading_portal_error));
                            }
                        }
                        // After any failure, the user is logged out and app state is cleared, so
                        // the next showMapp normally shows the login screen.
                        SettingsManager.getInstance(getApplicationContext()).setValue("KEY_ISLOGIN", false);
                        try {
                            MainService.getService().loginout();
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                        AppManager.clearup();
                        if (!isReLogin()) {
                            showMapp();
                        }
                    }
                    // Runs after both the success and failure paths, but only when login settings
                    // were present.
                    closeProgressDialog();
                }
            } else if (status == XmppManager.DISCONNECTED) {
                WeContactsManager.getInstance(mContext).clearContactsStatus();
            }
        }
    }

    /**
     * Acts only when showLogin is true, which showMapp sets just before calling. If a portal is
     * present but no function or template is found, it throws IllegalArgumentException.
     */
    private void showPortal() {
        if (showLogin) {
            MappManager instance = MappManager.getInstance(this);
            // 获取门户应用
            Mapp mapp = instance.getPortalMapp();
            if (mapp != null) {
                Function function;
                // For a portal whose root id is "login", the function is chosen by two settings.
                // KEY_NEEDAUTH "0" gives "index". Otherwise KEY_USERSTATUS "0" gives
                // "index_noauth", and anything else gives "index". For example, NEEDAUTH "1" with
                // USERSTATUS "0" gives "index_noauth". If that id is missing, it falls back to
                // "index".
                if (mapp.getBasicinfo().getAppRootId().equals("login")) {
                    if ("0".equals(settings.getString("KEY_NEEDAUTH"))) {
                        function = mapp.getFuncById("index");
                    } else {
                        if ("0".equals(settings.getString("KEY_USERSTATUS"))) {
                            function = mapp.getFuncById("index_noauth");
                        } else {
                            function = mapp.getFuncById("index");
                        }
                    }
                    if (function == null) {
                        function = mapp.getFuncById("index");
                    }
                } else {
                    // 查找模板信息
                    function = instance.getAppRoot();
                }
                if (function != null) {
                    Template template = function.getTemplate();
                    if (template != null) {
                        // 显示门户前，设置参数
                        showLogin = !showLogin;
                        template.setAppId(mapp.getAppId());
                        template.setFunId(function.getFunctionid());
                        showWeTemplate(template);
                        return;
                    }
                }
                throw new IllegalArgumentException("portal or app root function is undefined.");
            }
        }
    }

    /**
     * Acts only when showLogin is false, which showMapp sets just before calling. It shows the
     * portal app's "login" function as a WeTemplate fragment, passing the launch intent's extras
     * as that function's parameters.
     */
    private void showLogin() {
        if (!showLogin) {
            MappManager instance = MappManager.getInstance(this);
            // 获取登录应用
            Mapp mapp = instance.getPortalMapp();
            // Assumes a portal is loaded; showMapp returns before calling here when none is.
            Function function = instance.getFunction(mapp.getAppId(), "login");
            if (function != null) {
                Template template = function.getTemplate();
                if (template != null) {
                    // 显示登录前，设置参数
                    if (getIntent() != null && getIntent().getExtras() != null) {
                        instance.setParam(mapp.getAppId(), function.getFunctionid(), getIntent().getExtras());
                    } else {
                        instance.setParam(mapp.getAppId(), function.getFunctionid(), null);
                    }
                    // Flips to true, so onKeyDown now consumes keys and a second call does nothing
                    // until showMapp resets it.
                    showLogin = !showLogin;
                    template.setAppId(mapp.getAppId());
                    template.setFunId(function.getFunctionid());


                    WeTemplate content = new WeTemplate();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("component", template);
                    // Account and password extras from the launch intent are handed to the login
                    // fragment, for example to prefill it.
                    bundle.putString("act", getIntent().getStringExtra("act"));
                    bundle.putString("pwd", getIntent().getStringExtra("pwd"));
                    content.setArguments(bundle);
                    replaceFragment(R.id.container, content, null);

                    // Replacing the intent drops act, pwd and the exit flag, so a later showMapp
                    // or showLogin does not reuse them.
                    setIntent(new Intent());
                }
            }
        }
    }

    @Override
    public void onGetPortalSuccess(DsResult data) {
        if(!isShown) {
            // Only the first success is processed; isShown is set inside onDataRequested.
            onDataRequested(data);
        }
    }

    @Override
    public void onGetPortalFailure() {
        // On failure, the best available portal is redisplayed; by now initLocalxml has normally
        // loaded the cached XML, which showMapp may use.
        showMapp();
    }

    /**
     * Handles return code "0000" only. An update URL takes priority, and in that case the portal
     * XML is applied only by the showMapp calls in that branch. Without a URL, the portal XML is
     * just stored for later launches.
     */
    private void onDataRequested(DsResult data) {
        isShown = true;
        if (data.getReturnCode().equals("0000")) {
            JSONObject result = null;
            try {
                result = (JSONObject)data.getJSON().getJSONArray("data").get(0);
                sceneupdate = result.optString("sceneupdate");
                sceneversion = result.optString("sceneversion");
                xmlcontent = result.optString("xmlcontent");
                sceneid = getString(R.string.sceneid);
                appUpdateReturncode = result.optString("app_update_returncode");
                appMsg = result.optString("app_msg");
                appVersion = result.optString("app_version");
                appUpdateDesc = result.optString("app_update_desc");
                appDownUrl = result.optString("app_down_url");

                if(!WeUtils.isEmptyOrNull(appDownUrl)) {
                    // The trailing space keeps the description field when it is empty. "url|2.0| "
                    // splits into three parts, while "url|2.0|" would split into two and the
                    // dialog would not be shown.
                    String temp_data = String.format("%s|%s|%s", appDownUrl, appVersion, appUpdateDesc + " ");

                    // The server version is compared with the built-in app version: for example,
                    // "2.0" against "2.0.0" gives 0, so no dialog is shown and showMapp runs,
                    // applying newer server XML.
                    if(appVersion != null && compareVersion(appVersion, getString(R.string.app_version)) <= 0) {
                        showMapp();
                    } else if(getIntent().getBooleanExtra("exit", false)) {
                        showMapp();
                    } else if(!isFinishing()) {
                        // Without a showMapp call here, the portal shown from onCreate stays in
                        // place behind the update dialog.
                        showUpdateDialog(temp_data);
                    }
                }

                else if(!WeUtils.isEmptyOrNull(xmlcontent) && !WeUtils.isEmptyOrNull(sceneversion)) {
                    // Upserts the server portal into the portal table on a worker thread, keyed by
                    // the scene id resource. It is then used as localxml on a later launch.
                    ThreadPoolHelper.getInstance().execInCached(new Runnable() {
                        @Override
                        public void run() {
                            Uri path = Uri.withAppendedPath(AccountProvider.CONTENT_URI_PORTALS, sceneid);
                            ContentValues vls = new ContentValues();
                            vls.put("portal_id", sceneid);
                            vls.put("portal_version", sceneversion);
                            vls.put("portal_xml", xmlcontent);
                            Cursor csp = globalDB.query(path, null, null, null, null);
                            if (csp.getCount() == 0) {
                                globalDB.insert(AccountProvider.CONTENT_URI_PORTALS, vls, null);
                            } else {
                                globalDB.update(path, vls, null, null, null);
                            }
                            csp.close();
                        }
                    });
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies configuration string resources into the constant registry under fixed keys, so other
     * code can look them up by name.
     */
    private void registerConst() {
        ConstManager.getInstance(this).addConst("WEIXINAPPID", getString(R.string.weixin_appid));
        ConstManager.getInstance(this).addConst("WEXINAPPSECRET", getString(R.string.weixin_appsecret));
        ConstManager.getInstance(this).addConst("PARTNER", getString(R.string.alipay_entid));
        ConstManager.getInstance(this).addConst("SELLER", getString(R.string.alipay_account));
        ConstManager.getInstance(this).addConst("RSA_PRIVATE", getString(R.string.alipay_prikey));
        ConstManager.getInstance(this).addConst("QQAPPID", getString(R.string.qq_appid));
        ConstManager.getInstance(this).addConst("WEIBOAPPID", getString(R.string.weibo_appkey));
        ConstManager.getInstance(this).addConst("APPID", getString(R.string.appid));
    }

    /**
     * Does nothing while finishing. If the manager holds no portal, it parses the bundled XML and
     * records its version. It then replaces the portal with the server XML if that is newer, or
     * else with the cached XML if that is newer. Finally, it shows login or portal.
     */
    private void showMapp() {
        if (!isFinishing()) {
            Mapp mapp = instance.getPortalMapp();
            if (mapp == null) {
                instance.addMapp(this.getResources().getXml(R.xml.portal));
                mapp = instance.getPortalMapp();
                if (mapp == null) {
                    // If even the bundled XML yields no portal, nothing is displayed.
                    return;
                }
                ConstManager.getInstance(this).addConst("PORTALCONFIGVERSION", mapp.getAppVersion());
            }

            String porScenVer = mapp.getAppVersion();

            // Server XML wins over cached XML when both are newer. For example, loaded "1.2"
            // against server "1.10" compares 2 with 10 numerically, giving -1, so the server copy
            // replaces the portal.
            if (!WeUtils.isEmptyOrNull(xmlcontent) && !WeUtils.isEmptyOrNull(sceneversion) && compareVersion(porScenVer, sceneversion) < 0) {
                // Carriage returns, newlines and tabs are removed before parsing; the stripped
                // text is also stored back into the field.
                xmlcontent = xmlcontent.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\t", "");
                instance.removePortalMapp();
                instance.addMapp(Utils.getXmlPullParser(xmlcontent));
                ConstManager.getInstance(this).addConst("PORTALCONFIGVERSION", sceneversion);
            }
            else if(!WeUtils.isEmptyOrNull(localxml) && !WeUtils.isEmptyOrNull(localxmlversion) && compareVersion(porScenVer, localxmlversion) < 0) {
                localxml = localxml.replaceAll("\\r", "").replaceAll("\\n", "").replaceAll("\\t", "");
                instance.removePortalMapp();
                instance.addMapp(Utils.getXmlPullParser(localxml));
                ConstManager.getInstance(this).addConst("PORTALCONFIGVERSION", localxmlversion);
            }
            // Login is shown when the portal root is "login" and nobody is logged in, or when the
            // launch intent carries exit=true; otherwise the portal is shown.
            if ((instance.getPortalMapp().getBasicinfo().getAppRootId().equals("login") && !settings.isLogin()) || getIntent().getBooleanExtra("exit", false)) {
                showLogin = false;
                showLogin();
            } else {
                showLogin = true;
                showPortal();
            }
        }
    }

    /**
     * On a worker thread, it reads the cached portal row for this scene id; if several rows match,
     * the last one wins. On the UI thread, it then requests the server portal with the cached
     * version, which is null when no row exists.
     */
    private void initLocalxml(final Context context) {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                Cursor cs = globalDB.query(AccountProvider.CONTENT_URI_PORTALS, AccountProvider.getPortalProjections(), "portal_id=?", new String[]{getString(R.string.sceneid)}, null);
                if (cs.getCount() >= 1 && cs.moveToFirst()) {
                    do {
                        localxml = cs.getString(cs.getColumnIndex("portal_xml"));
                        localxmlversion = cs.getString(cs.getColumnIndex("portal_version"));
                    } while (cs.moveToNext());
                }
                try {
                    cs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The presenter is null when onCreate found no network, so no request is
                        // made.
                        if (presenter != null && Utils.hasNetwork(context)) {
                            presenter.getPortalXml(localxmlversion);
                        }
                    }
                });
            }

        });
    }


    /**
     * Expects "url|version|description". A single part returns at once. Fewer than three parts
     * make message formatting throw, which is caught, so no dialog is shown.
     */
    private void showUpdateDialog(String data) {

        if(data == null) return;

        final String[] paras = data.split("\\|");

        if(paras == null || paras.length == 1) return;

        String appName = null;
        String msg = null;

        try {
            appName = mContext.getString(R.string.app_name);
            // Turns literal backslash-r-backslash-n text from the server into real line breaks in
            // the description.
            msg = mContext.getString(R.string.txt_update_info, appName, paras[1], paras[2].replace("\\r\\n", "\n"));
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog is shown first, so its window exists before size, dim and content view are
        // set on it.
        final AlertDialog dialog = builder.show();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 78% of the display width: a 1080 px wide display gives (int) 842.4 = 842 px.
        lp.width = (int) (display.getWidth() * 0.78); //设置宽度
        lp.dimAmount = 0.8f;
        dialog.getWindow().setAttributes(lp);
        final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_update_app, null);

        TextView tvContent = (TextView)view.findViewById(R.id.tvContent);
        TextView btnConfirm = (TextView)view.findViewById(R.id.btnConfirm);
        TextView btnCancel = (TextView)view.findViewById(R.id.btnCancel);
        tvContent.setText(msg);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Any earlier APK at the fixed temp path is deleted first, so the download can
                // write a fresh file there.
                String path = DirManager.getInstance(getApplicationContext()).getPath("tmp");
                File file = new File(path +"/we_android.apk");
                if(file.exists()){
                    file.delete();
                }
                DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                Uri uri = Uri.parse(paras[0]);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationUri(Uri.fromFile(file));
                // Recording the id lets the receiver recognise this download's completion and
                // launch the installer.
                updateDownloadId = downloadManager.enqueue(request);
                toast(R.string._txt_downloading, android.view.Gravity.BOTTOM);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        // The dialog can only be closed with its buttons, not by touching outside it.
        dialog.setCanceledOnTouchOutside(false);

    }

    /**
     * Compares dotted version strings segment by segment, treating missing segments as "0".
     * Segments are compared as longs when both parse, otherwise as strings. Callers use only the
     * sign. For example, "1.2" vs "1.2.0" gives 0, "1.10" vs "1.9" gives 1, and "1.a" vs "1.b" is
     * negative.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.valueOf(sa).compareTo(Long.valueOf(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    /**
     * Clears isOncreate, then on a worker thread builds one log record per stored row plus a
     * record for this session. The list is posted as a JSON array string to the log endpoint. The
     * server's answer decides which local rows are deleted or kept.
     */
    private void updateLoginfo() {
        isOncreate = false;
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                final List<JSONObject> list = new ArrayList<>();
                final TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                // The scene version sent is always that of the bundled portal XML, not of the
                // portal currently loaded.
                Mapp mapp = MappParser.parseMapp(getResources().getXml(R.xml.portal));
                String sceneVer = mapp.getAppVersion();
                String network = WeUtils.getNetWorkType(getApplicationContext());
                // The current time in milliseconds serves as both this session's start id and the
                // row key for its record.
                long startlogid = System.currentTimeMillis();
                SimpleDateFormat simpleDateFormat  =  new  SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String starttime = simpleDateFormat.format(startlogid);
                IHttpResponse response = new IHttpResponse() {
                    @Override
                    public void onHttpStart() {

                    }

                    @Override
                    public void onHttpSuccess(JSONObject response) {
                        try {
                            JSONObject data = response.optJSONObject("data");
                            JSONArray insertarray = data.optJSONArray("insert_code");
                            JSONArray updatearray = data.optJSONArray("updata_code");
                            // Every update entry with value "1" means the server accepted that
                            // row's end data, so the local row with that logid is deleted.
                            if (updatearray.length() >0) {
                                for (int i=0; i<updatearray.length(); i++) {
                                    JSONObject updateObj = (JSONObject)updatearray.get(i);
                                    if("1".equals(updateObj.optString("value"))) {
                                        String  logid = updateObj.optString("logid");
                                        Uri path = Uri.withAppendedPath(AccountProvider.CONTENT_URI_LOGINFOS, logid);
                                        Cursor cs =  globalDB.query(path, null, null, null, null);
                                        if(cs.getCount() > 0) {
                                            globalDB.delete(path, null, null, null);
                                        }
                                        cs.close();
                                    }
                                }
                            }
                            if (insertarray.length() >0) {
                                for (int j=0; j<insertarray.length(); j++) {
                                    JSONObject insertObj = (JSONObject)insertarray.get(j);
                                    // Only an accepted entry for this session is stored, with
                                    // empty end fields, and its id is saved as key_end_log_id. For
                                    // a session id of 5000, only an entry with logid "5000" and
                                    // value "1" does this. Any other insert entry deletes the row
                                    // with that logid.
                                    if("1".equals(insertObj.optString("value")) && String.valueOf(startlogid).equals(insertObj.optString("logid"))) {
                                        ContentValues vls = new ContentValues();
                                        vls.put("startlogid", String.valueOf(startlogid));
                                        vls.put("starttime", starttime);
                                        vls.put("endlogid", "");
                                        vls.put("endtime", "");
                                        vls.put("endtype", "");

                                        Uri updatePath = Uri.withAppendedPath(AccountProvider.CONTENT_URI_LOGINFOS, String.valueOf(startlogid));
                                        Cursor csp = globalDB.query(updatePath, null, null, null, null);
                                        if(csp.getCount() == 0) {
                                            globalDB.insert(AccountProvider.CONTENT_URI_LOGINFOS, vls, null);
                                        } else {
                                            globalDB.update(updatePath, vls, null, null, null);
                                        }
                                        csp.close();

                                        settings.setValue("key_end_log_id",String.valueOf(startlogid));
                                    }
                                    else {
                                        String  logid = insertObj.optString("logid");
                                        Uri path = Uri.withAppendedPath(AccountProvider.CONTENT_URI_LOGINFOS, logid);
                                        Cursor cs =  globalDB.query(path, null, null, null, null);
                                        if(cs.getCount() > 0) {
                                            globalDB.delete(path, null, null, null);
                                        }
                                        cs.close();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onHttpFailure(JSONObject response) {
                        // On failure, every record just sent is upserted by start id, so it is
                        // posted again next time.
                        if(list.size() > 0) {
                            for (int i=0; i< list.size(); i++) {
                                JSONObject object = list.get(i);
                                ContentValues vls = new ContentValues();
                                vls.put("startlogid", object.optString("startlogid"));
                                vls.put("starttime", object.optString("starttime"));
                                vls.put("endlogid", object.optString("endlogid"));
                                vls.put("endtime", object.optString("endtime"));
                                vls.put("endtype", object.optString("endtype"));
                                Uri updatePath = Uri.withAppendedPath(AccountProvider.CONTENT_URI_LOGINFOS, object.optString("startlogid"));
                                Cursor csp = globalDB.query(updatePath, null, null, null, null);
                                if(csp.getCount() == 0) {
                                    globalDB.insert(AccountProvider.CONTENT_URI_LOGINFOS, vls, null);
                                } else {
                                    globalDB.update(updatePath, vls, null, null, null);
                                }
                                csp.close();
                            }
                        }
                        // Clearing key_end_log_id makes the next run send each row's stored end
                        // fields instead of the settings values.
                        settings.setValue("key_end_log_id","");
                    }

                    @Override
                    public void onHttpFinish() {

                    }
                };

                Cursor cs = globalDB.query(AccountProvider.CONTENT_URI_LOGINFOS, AccountProvider.getLoginfoProjections(), null, null, null);
                // With no stored rows, only this session's record is sent; it is the only kind of
                // record that carries login_account.
                if(cs.getCount() == 0) {
                    list.clear();
                    JSONObject newObj = new JSONObject();
                    try {
                        newObj.put("deviceid", tm.getDeviceId());
                        newObj.put("devicemodel", Build.MODEL);
                        newObj.put("appid", getString(R.string.appid));
                        newObj.put("appversion", getString(R.string.app_version));
                        newObj.put("sceneid", getString(R.string.sceneid));
                        newObj.put("sceneversion", sceneVer);
                        newObj.put("operation", tm.getSimOperator());
                        newObj.put("nettype", network);
                        newObj.put("startlogid", String.valueOf(startlogid));
                        newObj.put("starttime", starttime);
                        newObj.put("endlogid", "");
                        newObj.put("endtime", "");
                        newObj.put("endtype", "");
                        if (settings.isLogin()) {
                            newObj.put("login_account", settings.getString("KEY_ACCOUNT"));
                        } else {
                            newObj.put("login_account", "");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    list.add(newObj);
                } else {
                    list.clear();
                    if(cs.moveToFirst()) {
                        try {
                            do {
                                JSONObject dsObj = new JSONObject();
                                String endid = cs.getString(cs.getColumnIndex("startlogid"));
                                dsObj.put("deviceid", tm.getDeviceId());
                                dsObj.put("devicemodel", Build.MODEL);
                                dsObj.put("appid", getString(R.string.appid));
                                dsObj.put("appversion", getString(R.string.app_version));
                                dsObj.put("sceneid", getString(R.string.sceneid));
                                dsObj.put("sceneversion", sceneVer);
                                dsObj.put("operation", tm.getSimOperator());
                                dsObj.put("nettype", network);
                                dsObj.put("startlogid", cs.getString(cs.getColumnIndex("startlogid")));
                                dsObj.put("starttime", cs.getString(cs.getColumnIndex("starttime")));
                                // The stored end id, time and type go only onto the row whose
                                // start id equals key_end_log_id. Other rows get empty end fields
                                // in that case. When key_end_log_id is empty, each row's own
                                // stored end fields are sent.
                                if(!WeUtils.isEmptyOrNull(settings.getString("key_end_log_id"))) {
                                    if(settings.getString("key_end_log_id").equals(endid)) {
                                        dsObj.put("endlogid", settings.getString("key_end_log_id"));
                                        dsObj.put("endtime", settings.getString("key_end_time"));
                                        dsObj.put("endtype", settings.getString("key_end_type"));
                                    } else {
                                        dsObj.put("endlogid", "");
                                        dsObj.put("endtime", "");
                                        dsObj.put("endtype", "");
                                    }
                                } else {
                                    dsObj.put("endlogid", cs.getString(cs.getColumnIndex("endlogid")));
                                    dsObj.put("endtime", cs.getString(cs.getColumnIndex("endtime")));
                                    dsObj.put("endtype", cs.getString(cs.getColumnIndex("endtype")));
                                }

                                list.add(dsObj);
                            } while (cs.moveToNext());

                            // This session's record is appended after all stored rows, with empty
                            // end fields.
                            JSONObject newObj = new JSONObject();
                            newObj.put("deviceid", tm.getDeviceId());
                            newObj.put("devicemodel", Build.MODEL);
                            newObj.put("appid", getString(R.string.appid));
                            newObj.put("appversion", getString(R.string.app_version));
                            newObj.put("sceneid", getString(R.string.sceneid));
                            newObj.put("sceneversion", sceneVer);
                            newObj.put("operation", tm.getSimOperator());
                            newObj.put("nettype", network);
                            newObj.put("startlogid", String.valueOf(startlogid));
                            newObj.put("starttime", starttime);
                            newObj.put("endlogid", "");
                            newObj.put("endtime", "");
                            newObj.put("endtype", "");
                            if (settings.isLogin()) {
                                newObj.put("login_account", settings.getString("KEY_ACCOUNT"));
                            } else {
                                newObj.put("login_account", "");
                            }
                            list.add(newObj);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                cs.close();

                // The list always holds at least this session's record unless JSON building threw
                // before it was added.
                if(list.size() > 0) {
                    DsParam param = new DsParam.Factory()
                            .add("parameters", list.toString())
                            .create();
                    RestClientHelper.post(param, "/interface/add_interface_log", response);
                }
            }
        });
    }
}
