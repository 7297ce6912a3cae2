/*
 * Loads an app description from an address given in the launch intent and shows its root screen.
 * The request is posted on a cached pool thread, and the text reply is handed back through
 * MainThread. The reply is parsed into a Mapp and registered with MappManager in place of any app
 * with the same id. The root function's template is then shown in a WeTemplate fragment. A missing
 * address, empty reply, failed parse or missing root template shows an error toast and closes the
 * activity.
 */
package com.telvanex.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.log.LogHelper;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.DaggerApp;
import com.telvanex.framework.component.WeTemplate;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Function;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappParser;
import com.telvanex.framework.mapp.Template;
import com.telvanex.main.R;
import com.telvanex.main.common.WeUtils;

public class DebugActivity extends BaseActivity {

    private static final String TAG = MainActivity.class.getSimpleName();

    public static final String KEY_CONFIG_ADDR = "key_config_addr";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String confingAddr = getIntent().getStringExtra(KEY_CONFIG_ADDR);
        if (WeUtils.isEmptyOrNull(confingAddr)) {
            toast(getString(R.string._txt_start_mapp_error));
            finish();
        } else {
            loadAppConfing(confingAddr);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same check for an intent delivered to an instance that is already running; a valid
        // address reloads and replaces the fragment on screen.
        final String confingAddr = intent.getStringExtra(KEY_CONFIG_ADDR);
        if (WeUtils.isEmptyOrNull(confingAddr)) {
            toast(getString(R.string._txt_start_mapp_error));
            finish();
        } else {
            loadAppConfing(confingAddr);
        }
    }

    private void loadAppConfing(final String addr) {
        DebugActivityHttpResponse httpResponse = new DebugActivityHttpResponse() {
            @Override
            public void onHttpStart() {
                showProgressDialog(getString(R.string._txt_start_mapp));
            }

            @Override
            public void onHttpSuccess(String response) {
                // Callbacks arrive after a network round trip, so nothing is done once the
                // activity is finishing.
                if (!isFinishing()) {
                    Mapp mapp = MappParser.parseMapp(Utils.getXmlPullParser(response));
                    if (mapp != null) {
                        // The app is tagged as a debug portal before it is registered.
                        mapp.getBasicinfo().setTag("apptype", "debug_portal");
                        MappManager Manager = MappManager.getInstance(getApplicationContext());
                        // Remove, then add, so a reload with the same app id replaces the earlier
                        // copy.
                        Manager.removeMapp(mapp.getAppId());
                        Manager.addMapp(mapp);
                        String rootId = mapp.getBasicinfo().getAppRootId();
                        Function function = mapp.getFuncById(rootId);
                        if (mapp != null && function != null) {
                            Template template = function.getTemplate();
                            if (template == null) {
                                LogHelper.i(TAG, "app root function has no template.");
                                closeProgressDialog();
                                toast(getString(R.string._txt_start_mapp_error));
                                // The dialog is closed here because the later onHttpFinish skips
                                // closing it once finish() has made isFinishing true.
                                finish();
                                return;
                            }
                            WeTemplate weTemplateFragment = new WeTemplate();
                            Bundle data = new Bundle();
                            // The template gets its app and function ids before it is parcelled
                            // into the fragment's "component" argument.
                            template.setAppId(mapp.getAppId());
                            template.setFunId(function.getFunctionid());
                            data.putParcelable("component", template);
                            weTemplateFragment.setArguments(data);
                            replaceFragment(weTemplateFragment);
                        } else {
                            LogHelper.i(TAG, "portal or app root function is undefined.");
                            closeProgressDialog();
                            toast(getString(R.string._txt_start_mapp_error));
                            finish();
                        }
                    } else {
                        closeProgressDialog();
                        toast(getString(R.string._txt_start_mapp_error));
                        finish();
                    }
                }
            }

            @Override
            public void onHttpFailure() {
                if (!isFinishing()) {
                    closeProgressDialog();
                    toast(getString(R.string._txt_start_mapp_error));
                    finish();
                }
            }

            @Override
            public void onHttpFinish() {
                if (!isFinishing()) {
                    closeProgressDialog();
                }
            }
        };

        DsParam param = new DsParam.Factory().create();
        postwithUrl(param, addr, httpResponse);
    }

    public void replaceFragment(final Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs the commit at once when called on the UI thread and posts it
                // there otherwise, so callers on any thread can use it.
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
            }
        });
    }

    private void postwithUrl(final DsParam param, final String url, final DebugActivityHttpResponse callback) {
        final MainThread mainThread = DaggerApp.getComponent().getMainThread();
        // Called on the caller's thread before the request starts, so the progress dialog is up
        // before any reply.
        callback.onHttpStart();
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                final DsResult result = DaggerApp.getComponent().getRestClient().postwithurl(param, url);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty or null allinfo counts as failure. Either way onHttpFinish
                        // follows, so the order is start, then success or failure, then finish.
                        if (!TextUtils.isEmpty(result.getAllinfo())) {
                            callback.onHttpSuccess(result.getAllinfo());
                        } else {
                            callback.onHttpFailure();
                        }
                        callback.onHttpFinish();
                    }
                });
            }
        });
    }

    /**
     * Receives the outcome of one request. postwithUrl calls onHttpStart on the calling thread and
     * the other three callbacks through MainThread.
     */
    public interface DebugActivityHttpResponse {
        public void onHttpStart();

        public void onHttpSuccess(String response);

        public void onHttpFailure();

        public void onHttpFinish();

    }
}
