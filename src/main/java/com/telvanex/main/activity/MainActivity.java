/*
 * Launch screen that decides whether the user sees the login template or the portal template.
 * onCreate shows a splash, may start a guide screen, registers for three XMPP broadcasts and
 * clears the temp folder. It then polls every 100 ms until MainService exists. With the login flag
 * set, it restores login settings and either starts an XMPP login or fakes a CONNECTED change. A
 * CONNECTED change loads contacts, groups and roles and shows the portal. A wrong password or a
 * load failure clears the flag, logs out and shows login. Two flags keep either screen from being
 * shown twice in a row.
 */
package com.telvanex.main.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.XmppManager;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.Template;
import com.telvanex.main.R;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.MediaWrap;
import com.telvanex.main.common.Update;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.fragment.GuideFragment;
import com.telvanex.main.fragment.SplashFragment;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.RoleManager;
import com.telvanex.main.manager.im.ChatGroupManager;
import com.telvanex.main.manager.im.WeContactsManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

    private final static String TAG = MainActivity.class.getSimpleName();
    private SettingsManager settings;
    /**
     * showLogin and showPortal guard their methods of the same name: each is set on entry and
     * cleared by the other method, so only a switch to the other screen lets the same screen be
     * built again.
     */
    private boolean showLogin = false;
    private boolean showPortal = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; it is the path by which login results
     * from MainService reach this screen.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.telvanex.action.XMPP_CONNECTION_CHANGED".equals(action)) {
                onConnectionChange(intent);
            }
            else if ("com.telvanex.action.XMPP_REMOTE_SERVER_ERROR".equals(action)) {
                MainService.toast(getString(R.string.txt_login_error));
                closeProgressDialog();
            }
            else if ("com.telvanex.action.XMPP_ERROR_PASSWORD".equals(action)) {
                MainService.toast(getString(R.string.txt_account_or_pwd_error));
                closeProgressDialog();
                // Clearing the flag sends later starts straight to the login screen instead of
                // retrying with the stored password.
                SettingsManager.getInstance(context).setValue("KEY_ISLOGIN", false);
                showLogin();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsManager.getInstance(mContext);
        replaceFragment(R.id.container, new SplashFragment(), null);

        // The guide resource is a comma-separated list of drawable names. Each is resolved with
        // getIdentifier, and names that do not resolve give 0 and are dropped. With "a,b" where
        // only "a" exists, one id is passed on. No guide is started if none resolve or the
        // key_is_guide setting is true.
        String guide = getString(R.string.guide);
        if (!settings.getBoolean("key_is_guide") && !TextUtils.isEmpty(guide)) {
            if (!TextUtils.isEmpty(guide)) {
                ArrayList<Integer> rids = new ArrayList<Integer>();
                String[] ids = guide.split(",");
                for (String s : ids) {
                    int rid = getResources().getIdentifier(s, "drawable", getPackageName());
                    if (rid > 0) rids.add(rid);
                }
                if (rids.size() > 0) {
                    // The guide runs in the generic BaseActivity, which is told through these
                    // extras to host GuideFragment as a native screen with the resolved drawables.
                    Intent intent = new Intent(this, BaseActivity.class);
                    intent.putExtra("_activity_type_", ActivityType.NATIVE.toString());
                    intent.putExtra("_fragment_class_name_", GuideFragment.class.getName());
                    intent.putIntegerArrayListExtra("drawables", rids);
                    startActivity(intent);
                }
            }
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.telvanex.action.XMPP_CONNECTION_CHANGED");
        intentFilter.addAction("com.telvanex.action.XMPP_REMOTE_SERVER_ERROR");
        intentFilter.addAction("com.telvanex.action.XMPP_ERROR_PASSWORD");
        Utils.registerReceiver(this, mReceiver, intentFilter);

        //启动时删除临时文件夹
        if (WeUtils.checkIsHaveSD()) {
            String currentTempFilePath = DirManager.getInstance(mContext).getPath("tmp");
            WeUtils.deleteFile(currentTempFilePath);
        }

        String current_baseUrl = settings.getString("KEY_SERVER");
        if (TextUtils.isEmpty(current_baseUrl)) WeUtils.getDefaultServer();
        // Starts the service poll in the handler below; the first check happens 100 ms after
        // creation.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    @Override
    protected void onDestroy() {
        // Removing a pending poll keeps the handler from acting on this activity after it is
        // destroyed.
        handler.removeMessages(0);
        unregisterReceiver(mReceiver);
        MediaWrap.getMediaWrapInstance().stopPlay();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The portal Mapp is saved under "mapp" so that onRestoreInstanceState can add it back to
        // MappManager when the activity is recreated.
        Mapp portalMapp = MappManager.getInstance(this).getPortalMapp();
        if (portalMapp != null) {
            outState.putParcelable("mapp", portalMapp);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Mapp mapp = savedInstanceState.getParcelable("mapp");
        MappManager.getInstance(this).addMapp(mapp);
    }

    @Override
    public void onBackPressed() {
        // Back moves the whole task to the background instead of finishing, so this activity and
        // its receiver stay alive.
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
     * Message 0 is a poll for MainService. If the service is not up yet, the poll is queued again
     * in 100 ms, for example at 100, 200 and 300 ms until it appears. Removing before re-sending
     * keeps at most one poll pending.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (MainService.getService() != null) {
                        LogHelper.d(TAG, "onCreate  isLogin=" + settings.getBoolean("KEY_ISLOGIN"));
                        // A logged-in user goes through restoreInstanceState, which rebuilds login
                        // settings if needed; otherwise bindServiceSuccess sees the flag unset and
                        // shows login.
                        if (settings.getBoolean("KEY_ISLOGIN")) {
                            restoreInstanceState();
                        } else {
                            bindServiceSuccess();
                        }

                    } else {
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 100);
                    }
            }

        }
    };

    /**
     * When logged in, this connects XMPP if it is not connected. Otherwise it fakes a CONNECTED state
     * change so the portal loads the same way as after a fresh connect.
     */
    private void bindServiceSuccess() {
        final SettingsManager settings = SettingsManager.getInstance(getApplicationContext());
        LogHelper.d(TAG, "onServiceConnected  isLogin=" + settings.getBoolean("KEY_ISLOGIN"));
        if (settings.getBoolean("KEY_ISLOGIN")) {
            try {
                if (!MainService.getService().isXmppConnected()) {
                    AppManager.getInstance(mContext);
                    LoginSettings ls = AppManager.getLoginSettings();
                    // The stored des value is sent as the password when it is non-empty; otherwise
                    // the plain login password is used.
                    String s = (WeUtils.isEmptyOrNull(ls.getDes()) ? ls.getLoginPassword() : ls.getDes());
                    // The result of this login comes back later as an XMPP_CONNECTION_CHANGED
                    // broadcast, which mReceiver sends to onConnectionChange.
                    MainService.getService().loginXmpp(ls.getJid(), s, ls.getImServerHost(), ls.getImServerPort());
                } else {
                    Intent intent = new Intent("com.telvanex.action.XMPP_CONNECTION_CHANGED");
                    intent.putExtra(XmppManager.KEY_NEW_STATE, XmppManager.CONNECTED);
                    onConnectionChange(intent);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                showLogin();
            }
        } else {
            showLogin();
        }
    }

    /**
     * Acts only while the login flag is set. The state comes from the intent, or from the fake
     * CONNECTED intent built in bindServiceSuccess; a missing extra reads as 0.
     */
    private void onConnectionChange(Intent intent) {
        SettingsManager settingsManager = SettingsManager.getInstance(this);
        if (settingsManager.getBoolean("KEY_ISLOGIN")) {
            int state = intent.getIntExtra(XmppManager.KEY_NEW_STATE, 0);
            LogHelper.d(TAG, "onConnectionChange  onConnectionChange=" + state);
            switch (state) {
                case XmppManager.CONNECTED:
                    // Nothing is loaded when login settings are not in memory.
                    if (AppManager.getLoginSettings() != null) {
                        AppManager.getInstance(this);
                        LoginSettings ls = AppManager.getLoginSettings();
                        try {
                            WeContactsManager cm = WeContactsManager.getInstance(mContext);
                            String bareId = AppManager.getInstance(mContext).getBareAddress();
                            // Contacts, contact presence, groups and roles are all loaded before
                            // showPortal. An exception from any of them, or from showPortal, goes
                            // to the catch below.
                            cm.loadFromServer(MainService.getService(), bareId);
                            cm.reflashWeContactStatus(MainService.getService(), bareId);
                            ChatGroupManager.getInstance(mContext).loadFromServer(MainService.getService());
                            RoleManager.getInstance(mContext).loadFromServer(MainService.getService());
                            showPortal();
                            // The first-login mark is cleared and saved only once the portal has
                            // been shown without an exception.
                            ls.setFristLoging(false);
                            LoginHelper.saveLoginSettings(ls, null);
                        } catch (Exception e) {
                            LogHelper.d(TAG, "onLoadFinished  Exception=" + e.getMessage());
                            // Only these two messages, the ones showPortal throws, get the
                            // portal-error toast; other failures are only logged before the same
                            // logout.
                            if (e.getMessage() != null && (e.getMessage().endsWith("portal or app root function is undefined.") || e.getMessage().endsWith("app root function has no template."))) {
                                toast(getString(R.string.txt_loading_portal_error));
                            }
                            // 登陆异常，同登出处理
                            SettingsManager.getInstance(getApplicationContext()).setValue("KEY_ISLOGIN", false);
                            try {
                                MainService.getService().loginout();
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                            AppManager.clearup();
                            showLogin();
                        }
                        // Runs on both the success path and the failure path.
                        closeProgressDialog();
                    }
                    break;
                // State DISCONNECTED clears contact presence.
                case XmppManager.DISCONNECTED:
                    // A disconnect only clears presence; the login flag and the current screen are
                    // left as they are.
                    WeContactsManager.getInstance(mContext).clearContactsStatus();
                    break;
            }
        }
    }

    /**
     * If login settings are already in memory, this connects straight away. Otherwise LoginHelper
     * restores them through a callback. On success, showPortal runs first and bindServiceSuccess
     * second; if XMPP is already connected, the faked CONNECTED change calls showPortal again,
     * which returns at once because its flag is set.
     */
    private void restoreInstanceState() {
        LogHelper.d(TAG, "restoreInstanceState  start");
        if (AppManager.getLoginSettings() != null) {
            bindServiceSuccess();
            return;
        }
        LoginHelper.restoreInstanceState(this, new LoginHelper.IRestoreInstanceState() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showPortal();
                        bindServiceSuccess();
                    }
                });

            }

            @Override
            public void onFailure() {
                // Both callbacks switch to the UI thread before touching screens or settings.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //闪退则直接切换至登陆，并清除SP信息，不擅自重登陆，同登出处理
                        SettingsManager.getInstance(getApplicationContext()).setValue("KEY_ISLOGIN", false);
                        try {
                            MainService.getService().loginout();
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        AppManager.clearup();
                        showLogin();
                    }
                });

            }
        });
    }

    /**
     * 进入主页
     */
    private void showPortal() {
        // A second call returns here until showLogin clears the flag, so repeated CONNECTED
        // changes do not rebuild the portal.
        if (showPortal) return;
        showPortal = true;
        MappManager am = MappManager.getInstance(this);
        //每次加载都要最新的PortalMapp
        AppManager.getInstance(mContext);
        AppManager.getLoginSettings();
        // The old portal Mapp is removed by app id before the default portal XML is added, so the
        // lookups below see the newly parsed one.
        if (am.getPortalMapp() != null) {
            am.removeMapp(am.getPortalMapp().getAppId());
        }
        am.addMapp(getResources().getXml(R.xml.portaldefault1));

        Mapp mapp = am.getPortalMapp();
        Function function = am.getAppRoot();
        if (mapp == null || function == null) {
            LogHelper.i(TAG, "portal or app root function is undefined.");
            // These messages are matched by text in onConnectionChange to choose the portal-error
            // toast.
            throw new IllegalArgumentException("portal or app root function is undefined.");
        }
        Template template = function.getTemplate();
        if (template == null) {
            LogHelper.i(TAG, "app root function has no template.");
            throw new IllegalArgumentException("app root function has no template.");
        }

        // Clearing the login guard lets a later showLogin, such as after a failed load or a wrong
        // password, build the login screen again.
        showLogin = false;
        template.setAppId(mapp.getAppId());
        template.setFunId(function.getFunctionid());
        showWeTemplate(template);

        // An update check runs each time the portal is actually built.
        checkUp();        //检测升级
    }

    /**
     * 进入登录
     */
    private void showLogin() {
        if (showLogin) return;
        showLogin = true;
        MappManager am = MappManager.getInstance(this);
        // The default login XML is added on every pass through here; the login Mapp and its root
        // function are then looked up from MappManager.
        am.addMapp(getResources().getXml(R.xml.default_login));

        Mapp mapp = am.getLoginMapp();
        Function function = am.getAppRoot(mapp.getAppId());
        if (mapp == null || function == null) {
            throw new IllegalArgumentException("login or app root function is undefined.");
        }
        Template template = function.getTemplate();
        if (template == null) {
            LogHelper.i(TAG, "app root function has no template.");
        } else {
            // The launching intent's extras, or null when there are none, become the parameters of
            // the login root function.
            if (getIntent() != null && getIntent().getExtras() != null) {
                am.setParam(mapp.getAppId(), function.getFunctionid(), getIntent().getExtras());
            } else {
                am.setParam(mapp.getAppId(), function.getFunctionid(), null);
            }
            showPortal = false;
            template.setAppId(mapp.getAppId());
            template.setFunId(function.getFunctionid());
            showWeTemplate(template);
        }
    }

    /**
     * Like the settings-screen check, but with the application context, no progress dialog and no
     * message when no update is needed. mContext is cast to Activity for the Update.
     */
    private void checkUp() {
        Update.CheckUp(getApplicationContext(), new Update.ICheckUpCallback() {
            @Override
            public void onCallback(final String result) {
                if (!WeUtils.isEmptyOrNull(result) && !"0".equals(result)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Update update = new Update(getApplicationContext(), result, (Activity) mContext);
                            update.run();
                        }
                    });
                }
            }
        });
    }

}
