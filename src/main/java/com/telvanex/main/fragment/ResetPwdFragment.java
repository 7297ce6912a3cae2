/*
 * Runs a password reset screen. It inflates the configured "find_body" component, then wires a
 * phone field, a new-password field, a verification-code field and two buttons. The code button
 * checks the phone number, starts a countdown that keeps it disabled, and posts the account to
 * "/interface/validcode". The submit button checks all three fields and posts them to
 * "/interface/resetpwd". On success, autoLogin signs in with the same phone and password, saves
 * the account and encrypted password, and restarts the app. The isLogin flag keeps a second login
 * from starting while one is running.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvanex.core.common.DES;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeCountDownTimer;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * initView must run before any click, touch or destroy callback, because those callbacks use imm
 * and the text fields without null checks.
 */
public class ResetPwdFragment extends WeWidget {
    private InputMethodManager imm;
    private WeText btnActiveCode;
    private Button btnSubmmit;
    private EditText txtPhoneNum;
    private EditText txtPwd;
    private EditText txtActiveCode;

    /**
     * Built with 120000 and 1000. onTick divides the remaining value by 1000 to label whole
     * seconds. One timer per fragment is reused for every code request.
     */
    private WeCountDownTimer countDownTimer = new WeCountDownTimer(120 * 1000, 1000);
    /**
     * Set true when autoLogin starts a request and cleared in its onHttpFinish, so repeated reset
     * successes start at most one login at a time.
     */
    private boolean isLogin;
    private SettingsManager mSettingsManager;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSettingsManager = SettingsManager.getInstance(getActivity());

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Gathers the "widgetcustom" children keyed by their "id" attribute, so a later child with
        // a duplicate id replaces an earlier one. If no child has id "find_body", a null component
        // is passed to inflate.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            // Each child gets the app id resolved from this component and the fragment arguments
            // before inflation.
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }
        Component component = components.get("find_body");
        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), component, mAppId, ll, null);

        // These lookups must come after the inflate call, since the generated ids belong to the
        // inflated views. Only btnActiveCode is null-checked later.
        txtPhoneNum = (EditText) findViewById(Utils.generateId("phonen_num"));
        txtPwd = (EditText) findViewById(Utils.generateId("pwd"));
        txtActiveCode = (EditText) findViewById(Utils.generateId("vercode"));
        btnActiveCode = (WeText) findViewById(Utils.generateId("reg_vercode_button"));
        btnSubmmit = (Button) findViewById(Utils.generateId("reg_button"));

        countDownTimer.setOnCountDownTimer(new WeCountDownTimer.OnCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Skips label updates once the fragment is no longer added, since the timer can
                // keep ticking after the view is gone.
                if (!isAdded() || btnActiveCode == null) {
                    return;
                }
                // Integer division truncates, so 119400 remaining shows "119秒". The button is
                // disabled again on every tick.
                btnActiveCode.setText(String.format("%s秒", millisUntilFinished / 1000));
                btnActiveCode.setEnabled(false);
            }

            @Override
            public void onFinish() {
                if (!isAdded() || btnActiveCode == null) {
                    return;
                }
                btnActiveCode.setEnabled(true);
                // Restores the original button label and re-enables it so a new code can be
                // requested.
                btnActiveCode.setText(getString(R.string.txt_mobilereg_getpwd));
            }
        });

        if (btnActiveCode != null) {
            btnActiveCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btnActiveCodeClick(v);
                }
            });
        }

        btnSubmmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFindPwdClick(v);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Any touch on the widget hides the soft keyboard.
        imm.hideSoftInputFromWindow(txtPhoneNum.getWindowToken(), 0);
    }

    public void btnFindPwdClick(View v) {
        String phone = txtPhoneNum.getText().toString();
        String pwd = txtPwd.getText().toString();
        String code = txtActiveCode.getText().toString();

        // Checks run in order and only the first failure is reported. The phone must be 11 digits
        // starting with 1, so "13800138000" passes and "23800138000" fails.
        if (TextUtils.isEmpty(phone)) {
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1_empty).toString());
        } else if (!phone.matches("^1[0-9]{10}$")) {
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1).toString());
        } else if (TextUtils.isEmpty(code)) {
            txtActiveCode.setText("");
            txtActiveCode.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip6_empty).toString());
        } else if (!code.matches("^[0-9]{6}$")) {
            txtActiveCode.setText("");
            txtActiveCode.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip6).toString());
        } else if (TextUtils.isEmpty(pwd)) {
            txtPwd.setText("");
            txtPwd.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip3_empty).toString());
        } else if (!pwd.matches("^[!\"#$%&'()*+,\\-./:;<=>?@\\[\\\\\\]^_`{|}~A-Za-z0-9]{6,20}$")) {
            txtPwd.setText("");
            txtPwd.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip3).toString());
        } else {
            // Hides the keyboard before showing the progress dialog that covers the request.
            imm.hideSoftInputFromWindow(txtPhoneNum.getWindowToken(), 0);
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_submitting_data), false);

            // Form field names expected by the reset endpoint.
            DsParam param = new DsParam.Factory()
                    .add("account", phone)
                    .add("txtnewpwd", pwd)
                    .add("txtvaildcode", code).create();
            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {
                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    if (!isAdded()) {
                        return;
                    }
                    // optInt yields 0 when "returncode" is missing or not numeric, so such a
                    // response also takes the success path.
                    int rc = response.optInt("returncode");
                    if (rc == 0) {
                        // The progress dialog stays open here; autoLogin's callbacks close it.
                        autoLogin();
                    } else {
                        if (!WeUtils.isEmptyOrNull(response.optString("msg"))) {
                            ((BaseActivity) getActivity()).toast(response.optString("msg"));
                        } else {
                            ((BaseActivity) getActivity()).toast(getString(R.string.txt_data_upload_los_check_net));
                        }
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (!isAdded()) {
                        return;
                    }
                    // The failure callback may receive null, so the message lookup is guarded.
                    if (response != null && !WeUtils.isEmptyOrNull(response.optString("msg"))) {
                        ((BaseActivity) getActivity()).toast(response.optString("msg"));
                    } else {
                        ((BaseActivity) getActivity()).toast(getString(R.string.txt_data_upload_los_check_net));
                    }
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }

                @Override
                public void onHttpFinish() {
                }
            };
            // The request is asynchronous, so the callbacks above run later and recheck isAdded.
            RestClientHelper.post(param, "/interface/resetpwd", response);
        }
    }

    public void btnActiveCodeClick(View v) {
        // Clicks are ignored while the button is disabled during the countdown.
        if (btnActiveCode.isEnabled()) {
            String phone = txtPhoneNum.getText().toString();

            if (TextUtils.isEmpty(phone)) {
                ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1_empty).toString());
            } else if (!phone.matches("^1[0-9]{10}$")) {
                ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1).toString());
            } else {
                imm.hideSoftInputFromWindow(txtPhoneNum.getWindowToken(), 0);
                // Disables the button at once, before the first tick, so a quick second tap fails
                // the isEnabled check.
                setEnabled(btnActiveCode, false);
                countDownTimer.start();
                DsParam param = new DsParam.Factory()
                        .add("account", phone).create();
                IHttpResponse response = new IHttpResponse() {
                    @Override
                    public void onHttpStart() {
                    }

                    @Override
                    public void onHttpSuccess(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        int rc = response.optInt("returncode");
                        if (rc == 0) {
                            ((BaseActivity) getActivity()).toast(getString(R.string.txt_mobilereg_reget_success));
                        } else {
                            // Cancelling the timer and then calling onFinish directly re-enables
                            // the button and resets its label immediately, so the user can retry
                            // without waiting.
                            countDownTimer.cancel();
                            countDownTimer.onFinish();
                            if (!WeUtils.isEmptyOrNull(response.optString("msg"))) {
                                ((BaseActivity) getActivity()).toast(response.optString("msg"));
                            } else {
                                ((BaseActivity) getActivity()).toast(getString(R.string.txt_reg_act_code_ere));
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        // Same reset as the error-code path, so a network failure also frees the
                        // button right away.
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                        if (response != null && !WeUtils.isEmptyOrNull(response.optString("msg"))) {
                            ((BaseActivity) getActivity()).toast(response.optString("msg"));
                        } else {
                            ((BaseActivity) getActivity()).toast(getString(R.string.txt_reg_act_code_ere));
                        }
                    }

                    @Override
                    public void onHttpFinish() {
                    }
                };
                // Only the account is sent; the code comes back out of band and is entered into
                // txtActiveCode.
                RestClientHelper.post(param, "/interface/validcode", response);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the timer here stops ticks after the fragment is destroyed.
        super.onDestroy();
        imm.hideSoftInputFromWindow(txtPhoneNum.getWindowToken(), 0);
        countDownTimer.cancel();
    }

    private void autoLogin() {
        // The guard and flag set prevent overlapping logins if the reset success arrives more than
        // once.
        if (!isLogin) {
            isLogin = true;
            // Points the stored server at the default before logging in, matching the server set
            // on the LoginSettings below.
            mSettingsManager.setValue("KEY_SERVER", WeUtils.getDefaultServer());
            final String loginAccount = txtPhoneNum.getText().toString();
            final String pwd = txtPwd.getText().toString();
            LoginHelper.loginSNS(getActivity(), loginAccount, pwd, null, new IHttpResponse() {
                @Override
                public void onHttpStart() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_logining), false);
                    }
                }

                @Override
                public void onHttpSuccess(JSONObject response) {
                    // Builds LoginSettings from the response and registers it before overriding
                    // the account, password and server with the values just used.
                    final LoginSettings ls = new LoginSettings(response);
                    AppManager.setLoginSettings(ls);
                    ls.setLoginAccount(loginAccount);
                    ls.setLoginPassword(pwd);
                    ls.setServer(WeUtils.getDefaultServer());
                    ls.setIsFaFaLogin(true);
                    // The password is DES-encrypted with DES.getKey() and hex-encoded before it is
                    // stored under KEY_PASSWORD. The account is stored as typed.
                    String encode = DES.toHexString(DES.encrypt(ls.getLoginPassword(), DES.getKey()));
                    mSettingsManager.setValue("KEY_ACCOUNT", ls.getLoginAccount());
                    mSettingsManager.setValue("KEY_PASSWORD", encode);
                    LoginHelper.saveLoginSettings(ls, new LoginHelper.ISaveCall() {
                        @Override
                        public void onSaved() {
                            // After settings are saved, this registers constants, marks the user
                            // logged in and restarts the app. On any exception it shows a login
                            // error instead. The dialog is closed in both cases.
                            try {
                                WeUtils.registerConst(getActivity(), ls);
                                mSettingsManager.setValue("KEY_ISLOGIN", true);
                                WeUtils.restartApp(getActivity());
                            } catch (Exception e) {
                                MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
                                closeProgressDialog();
                            }
                            closeProgressDialog();
                        }
                    });
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    if (!isAdded()) {
                        return;
                    }
                    String msg;
                    // Message priority: the server's "msg" first, then returncode "0002" as an
                    // account or password error. Any other returncode, or no response at all,
                    // gives the generic login error.
                    if (response != null && !TextUtils.isEmpty((msg = response.optString("msg")))) {
                        MainService.toast(msg, Gravity.BOTTOM);
                    } else if (response != null && !TextUtils.isEmpty(response.optString("returncode"))) {
                        if (response.optString("returncode").equals("0002")) {
                            MainService.toast(getString(R.string.txt_account_or_pwd_error), Gravity.BOTTOM);
                        } else {
                            MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
                        }
                    } else {
                        MainService.toast(getString(R.string.txt_login_error), Gravity.BOTTOM);
                    }
                    ((BaseActivity) getActivity()).closeProgressDialog();
                }

                @Override
                public void onHttpFinish() {
                    // Runs after success or failure, so the flag is always released and a later
                    // reset can log in again.
                    isLogin = false;
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).closeProgressDialog();
                    }
                }
            });
        }
    }
}
