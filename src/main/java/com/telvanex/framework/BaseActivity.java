/*
 * Base screen that reads an activity-type extra from its launching intent and fills its container
 * with a matching fragment: a function template, an auth page, a native fragment named in the
 * intent, or a web view. Fragment swaps, toasts and progress-dialog changes are posted to the UI
 * thread through small Runnable tasks that reach back into this activity's package-private fields.
 * After the content is queued, onCreate builds the Dagger component and injects the presenter, so
 * presenter is null until then. Back presses, touches and unclaimed activity results are passed on
 * to the attached fragments, and a countdown started on pause stores a finish time.
 */
package com.telvanex.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.framework.component.WeComponent;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.component.WeWebView;
import com.telvanex.framework.component.widget.AuthFragment;
import com.telvanex.framework.injector.component.ActivityComponent;
import com.telvanex.framework.injector.component.DaggerActivityComponent;
import com.telvanex.framework.injector.module.ActivityModule;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.ClickType;
import com.telvanex.framework.mapp.ClickWithLogin;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.Template;
import com.telvanex.framework.mapp.event.IEvent;
import com.telvanex.framework.mvp.MvpActivity;
import com.telvanex.framework.mvp.presenter.BasePresenter;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.natives.INative;
import com.telvanex.framework.widget.WeCountDownTimer;
import com.telvanex.framework.widget.WeSlidingMenu;

import java.util.List;

import javax.inject.Inject;

public class BaseActivity extends FragmentActivity implements View.OnClickListener, MvpActivity<BaseActivityMvpView>, BaseActivityMvpView {

    static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Intent extra holding an ActivityType label. A missing or empty value is treated as NONE, for
     * which onCreate adds no fragment, so the container stays empty.
     */
    public static final String KEY_ACTIVITY_TYPE = "_activity_type_";
    /**
     * Intent extra naming the fragment class that createNativeFragment instantiates. The same
     * string is used as the fragment tag, so an attached fragment with that tag is reused instead
     * of rebuilt.
     */
    public static final String KEY_FRAGMENT_CLASS_NAME = "_fragment_class_name_";

    /**
     * Settings keys written by CountDownFinishListener: the formatted time the countdown finished
     * and a fixed end-type code.
     */
    public final static String KEY_END_TIME = "key_end_time";
    public final static String KEY_END_TYPE = "key_end_type";

    // for mvp/dagger
    ActivityComponent activityComponent;
    /**
     * Filled by activityComponent.inject in onCreate. Any use before that point sees null.
     */
    @Inject
    BasePresenter presenter;

    // records the time the activity went to background once it finishes
    WeCountDownTimer countDownTimer = new WeCountDownTimer(30 * 1000, 1000);

    SettingsManager settingsManager;

    /**
     * Set only by bindCoreService. onDestroy unbinds only when it is non-null, so activities that
     * never bind skip the unbind.
     */
    private ServiceConnection serviceConnection;
    /**
     * Written by CoreServiceConnection when the binding connects. It is null before then and is
     * not cleared on a disconnect.
     */
    IWeCoreService coreService;

    /**
     * Reused by ShowToastTask, so later messages change the text of one Toast object instead of
     * creating a new one each time.
     */
    Toast currentToast;

    /**
     * Created in onCreate and shared with the show and dismiss tasks. Its cancelable flags are
     * reset on every show and every dismiss.
     */
    ProgressDialog progressDialog;

    /**
     * Taken from the function bundle's "relogin" flag in onCreate. It defaults to false for every
     * other activity type.
     */
    private boolean reLogin;
    private WeSlidingMenu menu;

    /**
     * Pending action run by onActivityResult when request 0xf002 returns RESULT_OK. It is cleared
     * after running, so it fires at most once.
     */
    public ClickWithLogin clickWithLogin;

    public final IWeCoreService getCoreService() {
        return coreService;
    }

    /**
     * Hook called by CoreServiceConnection after coreService has been set. Subclasses override it
     * to start using the service.
     */
    protected void onServiceConnected() {

    }

    /**
     * Each call creates a new connection object and replaces serviceConnection, so onDestroy
     * unbinds only the most recent one. CoreServiceConnection calls this again on disconnect to
     * rebind.
     */
    protected final void bindCoreService() {
        serviceConnection = new CoreServiceConnection(this);
        Intent intent = new Intent(this, WeCoreService.class);
        intent.setAction("com.telvanex.action.BIND");
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Looks up the view by id and silently skips ids that are not in the current layout.
     */
    protected final void setOnClickListener(int resId) {
        View v = findViewById(resId);
        if (v != null) {
            setOnClickListener(v);
        }
    }

    protected final void setOnClickListener(View v) {
        v.setOnClickListener(this);
    }

    protected final void setEnabled(View v, boolean enabled) {
        v.setEnabled(enabled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout comes from getLayoutId, which subclasses may override, but every fragment
        // placed below still goes into R.id.container.
        setContentView(getLayoutId());

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        mContext = this;

        settingsManager = SettingsManager.getInstance(this);
        // Registers this instance with the application-wide activity list. onDestroy removes the
        // same instance.
        ApplicationManager.getApplicationManager().addActivity(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);

        // Example: an extra of "native-web" selects NATIVE_WEB. A null, empty or unknown label
        // ends in NONE.
        String strActivityType = getIntent().getStringExtra(KEY_ACTIVITY_TYPE);
        if (TextUtils.isEmpty(strActivityType)) {
            strActivityType = ActivityType.NONE.toString();
        }
        ActivityType currentActivityType = ActivityType.parse(strActivityType);
        switch (currentActivityType) {
            case FUNCTION:
                // A missing data bundle throws. A bundle lacking ids, or naming an unknown
                // function or a function without a template, only logs and finishes.
                Bundle bundle = getIntent().getBundleExtra("__KEY__DATA__");
                if (bundle == null) {
                    throw new IllegalArgumentException("the init param is null.");
                }
                String appId = bundle.getString("__KEY__APPID__");
                String functionId = bundle.getString("__KEY__FUNID__");
                reLogin = bundle.getBoolean("relogin", false);
                if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(functionId)) {
                    LogHelper.i(TAG, "appid or functionid is null, finish the activity.");
                    finish();
                    // break leaves the switch only, so the code after it still runs: the component
                    // is built and the presenter injected even for a finishing activity.
                    break;
                }
                Function function = MappManager.getInstance(this).getFunction(appId, functionId);
                if (function == null) {
                    LogHelper.i(TAG, "can't find the function, id is:" + functionId);
                    finish();
                    break;
                }
                Template template = function.getTemplate();
                if (template == null) {
                    LogHelper.i(TAG, "the function id:" + functionId + " has no template.");
                    finish();
                    break;
                }
                // Copies the ids onto the template before showWeTemplate parcels it into the
                // fragment arguments.
                template.setAppId(appId);
                template.setFunId(functionId);
                showWeTemplate(template);
                break;
            case AUTH:
                Bundle _bundle = getIntent().getBundleExtra("__KEY__DATA__");
                if (null == _bundle) {
                    throw new IllegalArgumentException("the init param is null.");
                }
                String _appId = _bundle.getString("__KEY__APPID__");
                String url = _bundle.getString("key_url");
                // The url must be non-empty and an http or https address according to
                // URLUtil.isNetworkUrl. Anything else finishes the activity.
                if (TextUtils.isEmpty(_appId) || TextUtils.isEmpty(url) || !URLUtil.isNetworkUrl(url)) {
                    LogHelper.i(TAG, "appid is null or url is null or url not network url, finish the activity.");
                    finish();
                } else {
                    Fragment fragment = new AuthFragment();
                    // A newly constructed fragment normally has no arguments, so a new Bundle is
                    // usually created here.
                    Bundle bundleD = fragment.getArguments();
                    if (bundleD == null) {
                        bundleD = new Bundle();
                    }
                    bundleD.putString("__KEY__APPID__", _appId);
                    bundleD.putString("key_url", url);
                    fragment.setArguments(bundleD);
                    replaceFragment(R.id.container, fragment, null);
                }
                break;
            case NATIVE:
                createNativeFragment();
                break;
            case NATIVE_WEB:
                // An empty url skips the web view and leaves the container empty, but does not
                // finish the activity.
                String url1 = getIntent().getStringExtra("url");
                if (!TextUtils.isEmpty(url1)) {
                    Fragment fragment = new WeWebView();
                    Bundle bundle1 = new Bundle();
                    // The fixed app and function ids mark this component as not coming from a
                    // loaded function. The url is stored under its "src" tag.
                    Component component = new Component();
                    component.setAppId("native-web-app");
                    component.setFunId("native-web-fun");
                    component.setTag("src", url1);
                    bundle1.putParcelable("component", component);
                    fragment.setArguments(bundle1);
                    replaceFragment(R.id.container, fragment, "native-web");
                }
                break;
        }
        // Runs for every activity type after the content has been queued. Only from here on can
        // presenter be used, and setMvpView links it back to this activity.
        createComponent();
        inject();
        presenter.setMvpView(this);
        countDownTimer.setOnCountDownTimer(new CountDownFinishListener(this));
    }

    /**
     * Does nothing when no class name is given. Otherwise the intent extras, plus an added
     * component, become the fragment's arguments.
     */
    public void createNativeFragment() {
        String tag = getIntent().getStringExtra(KEY_FRAGMENT_CLASS_NAME);
        if (!TextUtils.isEmpty(tag)) {
            Bundle _bundle = getIntent().getBundleExtra("__KEY__DATA__");
            Bundle bundle = getIntent().getExtras();
            if (_bundle != null && !TextUtils.isEmpty(_bundle.getString("__KEY__APPID__")) && !TextUtils.isEmpty(_bundle.getString("__KEY__FUNID__"))) {
                //来自widgit跳转框架Activity
                String appId = _bundle.getString("__KEY__APPID__");
                String functionId = _bundle.getString("__KEY__FUNID__");
                Component component = new Component();
                component.setAppId(appId);
                component.setFunId(functionId);
                bundle.putParcelable("component", component);
            } else {
                //来自widgit跳转非框架Activity
                Component component = new Component();
                component.setAppId("this widget is not from framework.");
                component.setFunId("this widget is not from framework.");
                bundle.putParcelable("component", component);
            }
            // A fragment already attached under the same tag is reused. Otherwise the class is
            // instantiated by name, and a failure is only printed, leaving the container
            // unchanged.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment == null) {
                try {
                    fragment = Fragment.instantiate(this, tag, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fragment != null) {
                replaceFragment(R.id.container, fragment, tag);
            }
        }
    }

    /**
     * Finishes the activity and returns null when template is null. Otherwise the replacement goes
     * through runOnUiThread, so when this is called off the UI thread the returned fragment may
     * not yet be attached.
     */
    public WeTemplate showWeTemplate(Template template) {
        WeTemplate weTemplate = null;
        if (template == null) {
            LogHelper.i(TAG, "template is null, finish the activity.");
            finish();
        } else {
            weTemplate = new WeTemplate();
            Bundle bundle = new Bundle();
            bundle.putParcelable("component", template);
            weTemplate.setArguments(bundle);
            replaceFragment(R.id.container, weTemplate, null);
        }
        return weTemplate;
    }

    /**
     * Subclasses override this to supply another layout.
     */
    protected int getLayoutId() {
        return R.layout.activity_function;
    }

    /**
     * Every launch for a result, including those started from fragments below, adds
     * FLAG_ACTIVITY_NO_USER_ACTION, which stops onUserLeaveHint from being called on this
     * activity.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        super.startActivityFromFragment(fragment, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 0xf000 and 0xf001 call back the camera and crop native features only on RESULT_OK,
        // and 0xf002 resumes a click that needed a login. Every other code is passed to each
        // non-null fragment. super runs for all codes.
        switch (requestCode) {
            case 0xf000:
                INative cameraImage = MappManager.getInstance(this).getFeature("NATIVE_CAMERA_IMAGE");
                if (resultCode == Activity.RESULT_OK && cameraImage != null) {
                    cameraImage.callback();
                }
                break;
            case 0xf001:
                INative cropImage = MappManager.getInstance(this).getFeature("NATIVE_CROP_IMAGE");
                if (resultCode == Activity.RESULT_OK && cropImage != null) {
                    cropImage.callback();
                }
                break;
            case 0xf002:
                if (resultCode == RESULT_OK && clickWithLogin != null) {
                    clickWithLogin.clickAfterLogin();
                    clickWithLogin = null;
                }
                break;
            default:
                List<Fragment> fragments = getSupportFragmentManager().getFragments();
                if (fragments != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null)
                            fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // A failed unbind is printed and ignored, so super.onDestroy still runs.
        ApplicationManager.getApplicationManager().removeActivity(this);
        if (serviceConnection != null)
            try {
                unbindService(serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Reads the bundle written by onSaveInstanceState. When no portal mapp was saved, addMapp
        // receives null.
        Mapp mapp = savedInstanceState.getParcelable("mapp");
        MappManager.getInstance(this).addMapp(mapp);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the portal mapp so that a recreated activity can put it back into MappManager in
        // onRestoreInstanceState.
        Mapp mapp = MappManager.getInstance(this).getPortalMapp();
        if (mapp != null)
            outState.putParcelable("mapp", mapp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is offered to every WeComponent fragment. The call sits left of the ||, so every
        // fragment is still asked after one returns true. If any of them returns true, super is
        // skipped.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    flag = fragment instanceof WeComponent ? ((WeComponent) fragment).onBackPressed() || flag : flag;
                }
            }
        }
        return flag ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Must run after createComponent, since it uses activityComponent.
     */
    protected void inject() {
        activityComponent.inject(this);
    }

    /**
     * Builds on the BaseComponent held statically by DaggerApp, which a DaggerApp subclass
     * supplies in its createComponent.
     */
    protected void createComponent() {
        activityComponent = DaggerActivityComponent.builder()
                .baseComponent(DaggerApp.getComponent())
                .activityModule(new ActivityModule(this))
                .build();
    }

    public ActivityComponent getComponent() {
        return activityComponent;
    }

    @Override
    protected void onResume() {
        // The timer is cancelled only when Utils.isAppBg reports that the app is not in the
        // background. Otherwise the countdown started in onPause keeps running.
        if (!Utils.isAppBg(getApplicationContext()))
            countDownTimer.cancel();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Every pause starts a 30-second countdown (30 * 1000 ms, ticking every 1000 ms). If no
        // onResume cancels it, CountDownFinishListener stores the end time.
        countDownTimer.start();
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches not consumed by any view reach each WeComponent fragment. What the fragments
        // return is not used.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof WeComponent) {
                    ((WeComponent) fragment).onTouchEvent(event);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Every touch is shown to the WeComponent fragments before normal dispatch. Their results
        // are discarded, so they cannot consume the event.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof WeComponent) {
                    ((WeComponent) fragment).dispatchTouchEvent(ev);
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void toast(int resId, int gravity) {
        toast(getString(resId), gravity);
    }

    public final void toast(String s) {
        toast(s, Gravity.CENTER);
    }

    /**
     * Null or empty text shows nothing. Otherwise the toast is posted to the UI thread, so this
     * can be called from background threads.
     */
    @Override
    public final void toast(String s, int gravity) {
        if (!TextUtils.isEmpty(s)) {
            runOnUiThread(new ShowToastTask(this, s, gravity));
        }
    }

    @Override
    public void closeProgressDialog() {
        // Posted like the show call, so a close issued right after a show on another thread runs
        // in the same order on the UI thread.
        runOnUiThread(new DismissProgressDialogTask(this));
    }

    @Override
    public void showProgressDialog(String string) {
        showProgressDialog(string, true);
    }

    @Override
    public void showProgressDialog(String string, boolean cancelable) {
        runOnUiThread(new ShowProgressDialogTask(this, cancelable, string));
    }

    /**
     * Set to this activity in onCreate.
     */
    protected Context mContext;

    /**
     * runOnUiThread runs the task at once on the UI thread and queues it from other threads.
     * ReplaceFragmentTask commits allowing state loss.
     */
    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        runOnUiThread(new ReplaceFragmentTask(this, tag, containerId, fragment));
    }

    public boolean isShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }


    public boolean isReLogin() {
        return reLogin;
    }

    /**
     * The Boolean is unboxed for the comparison, so a null flag throws NullPointerException.
     */
    public void setReLogin(Boolean flag) {
        if (this.reLogin != flag)
            this.reLogin = flag;
    }

    @Override
    public void finish() {
        // Hides the soft keyboard from the focused view before finishing. This also covers the
        // finish calls made in onCreate and showWeTemplate.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive() && getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        super.finish();
    }

    public WeSlidingMenu getMenu() {
        return menu;
    }

    public void setMenu(WeSlidingMenu menu) {
        this.menu = menu;
    }

    /**
     * Forwards to the injected presenter, so it works only after onCreate has injected it.
     */
    public void mappClick(ClickType clickType, IEvent event) {
        presenter.click(clickType, event);
    }

    @Override
    public BasePresenter getPresenter() {
        return presenter;
    }

    @Override
    public BaseActivityMvpView getMvpView() {
        return this;
    }
}
