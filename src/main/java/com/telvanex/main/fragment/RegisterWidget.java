/*
 * Builds a phone-number registration form from the "reg_body" widgetcustom child component, wires
 * its buttons, and drives two server calls. Tapping the code button checks the phone number,
 * starts a 120-second countdown that keeps that button disabled, and posts the number to the
 * code-sending endpoint; a failed send stops the countdown early. Tapping the register button runs
 * a fixed chain of field checks. Only when all of them pass does it post phone, password, nickname
 * and code with the app id, showing a progress dialog and disabling the button until a reply
 * arrives. Every network callback returns early once the fragment is no longer added.
 */
package com.telvanex.main.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.WeWidget;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.inflate.InflaterManager;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.widget.WeCountDownTimer;
import com.telvanex.framework.widget.WeIconfont;
import com.telvanex.framework.widget.WeText;
import com.telvanex.main.R;
import com.telvanex.main.activity.RegisterProtocolActivity;
import com.telvanex.main.common.LoginHelper;
import com.telvanex.main.common.RestClientHelper;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterWidget extends WeWidget {

    private EditText txtPhoneNum; // 手机号
    private EditText txtPwd;    // 密码
    private EditText txtNickName;   // 昵称
    private EditText txtActiveCode; // 激活码

    private WeIconfont chkAgree;    // 同意协议标签
    private WeText btnActiveCode;   // 激活码按钮
    private Button btnReget;  // 注册

    private WeText btnProtocol; // 注册协议链接

    /**
     * Runs for 120000 ms with a tick every 1000 ms. It is shared by the tick and finish listener
     * set in initView, by the code-request handler that starts and cancels it, and by onDestroy,
     * which cancels it.
     */
    private WeCountDownTimer countDownTimer = new WeCountDownTimer(120000, 1000);
    private InputMethodManager imm;
    private SettingsManager mSettingsManager;
    private boolean isLogin;

    @Override
    protected void initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSettingsManager = SettingsManager.getInstance(getActivity());

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Each widgetcustom child gets the app id and is keyed by its "id" attribute, so a later
        // child with the same id replaces an earlier one; only the "reg_body" entry is used here.
        Component[] widgetCustoms = getComponent().getChildCmps("widgetcustom");
        Map<String, Component> components = new HashMap<String, Component>();
        for (Component cmp : widgetCustoms) {
            cmp.setAppId(WeUtils.getAppId(getComponent(), getArguments()));
            components.put(cmp.getAttribute("id"), cmp);
        }

        Component component = components.get("reg_body");

        LinearLayout ll = (LinearLayout) findViewById(R.id.container);
        InflaterManager.getInstance(getActivity()).inflate(getActivity(), component, mAppId, ll, null);

        // These views come from the inflated component, so the lookups must follow the inflate
        // call above.
        txtPhoneNum = (EditText) findViewById(Utils.generateId("phonen_num"));
        txtPwd = (EditText) findViewById(Utils.generateId("reg_pwd"));
        txtNickName = (EditText) findViewById(Utils.generateId("reg_name"));
        txtActiveCode = (EditText) findViewById(Utils.generateId("reg_vercode"));
        chkAgree = (WeIconfont) findViewById(Utils.generateId("reg_check"));
        btnProtocol = (WeText) findViewById(Utils.generateId("reg_protocol"));
        btnActiveCode = (WeText) findViewById(Utils.generateId("reg_vercode_button"));
        btnReget = (Button) findViewById(Utils.generateId("reg_button"));

        countDownTimer.setOnCountDownTimer(new WeCountDownTimer.OnCountDownTimer() {
            @Override
            public void onTick(long millisUntilFinished) {
                // The isAdded guard keeps ticks from touching the label or string resources once
                // the fragment is detached.
                if (isAdded()) {
                    // Integer division floors the remaining time, e.g. 119400 ms shows "119秒"; the
                    // button is held disabled for the whole countdown.
                    btnActiveCode.setText(String.format("%s秒", millisUntilFinished / 1000));
                    btnActiveCode.setEnabled(false);
                }
            }

            @Override
            public void onFinish() {
                // Restores the enabled state and the original label; the code-request callbacks
                // also call this directly after cancelling the timer when sending fails.
                if (isAdded()) {
                    btnActiveCode.setEnabled(true);
                    btnActiveCode.setText(getString(R.string.txt_mobilereg_getpwd));
                }
            }
        });

        btnReget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnRegetClick(v);
            }
        });
        btnActiveCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnActiveCodeClick(v);
            }
        });
        btnProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtLinkClick(v);
            }
        });
        chkAgree.setFontActive();
        // The tag holds the agreement state as a Boolean that starts true, matching the active
        // icon; the click handlers unbox it, so it must never be left null.
        chkAgree.setTag(true);
        chkAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the stored flag and the icon style together so they stay in step.
                if ((boolean) chkAgree.getTag()) {
                    chkAgree.setTag(false);
                    chkAgree.setFontNormal();
                } else {
                    chkAgree.setTag(true);
                    chkAgree.setFontActive();
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.widget;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        // Any touch routed here hides the soft keyboard, using the nickname field's window token.
        imm.hideSoftInputFromWindow(txtNickName.getWindowToken(), 0);
    }

    /**
     * 注册回调
     *
     * @param v
     */
    public void btnRegetClick(View v) {

        // All four fields are read once; the checks below run in a fixed order and stop at the
        // first failure, so each tap shows at most one toast.
        String phone = txtPhoneNum.getText().toString();
        String pwd = txtPwd.getText().toString();
        String nanme = txtNickName.getText().toString();
        String code = txtActiveCode.getText().toString();

        // The phone must be 11 digits starting with 1, e.g. "13800000000" passes while
        // "23800000000" or a 10-digit number fails.
        if (TextUtils.isEmpty(phone)) {
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1_empty).toString());
        } else if (!phone.matches("^1[0-9]{10}$")) {
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1).toString());
        } else if (TextUtils.isEmpty(code)) {
            // An empty or malformed code is cleared and focused so the user can retype it; the
            // code must be exactly six digits.
            txtActiveCode.setText("");
            txtActiveCode.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip6_empty).toString());
        } else if (!code.matches("^[0-9]{6}$")) {
            txtActiveCode.setText("");
            txtActiveCode.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip6).toString());
        } else if (TextUtils.isEmpty(pwd)) {
            // The password must be 6 to 20 characters drawn from ASCII letters, digits and
            // punctuation; spaces and non-ASCII characters fail the pattern, and the field is
            // cleared on either failure.
            txtPwd.setText("");
            txtPwd.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip3_empty).toString());
        } else if (!pwd.matches("^[!\"#$%&'()*+,\\-./:;<=>?@\\[\\\\\\]^_`{|}~A-Za-z0-9]{6,20}$")) {
            txtPwd.setText("");
            txtPwd.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip3).toString());
        } else if (TextUtils.isEmpty(nanme)) {
            // A nickname passes with either 2 to 10 CJK ideographs or a letter followed by 3 to 19
            // letters, spaces or dots, e.g. "Ann Li" passes and "Al" is too short; a malformed
            // nickname is kept rather than cleared.
            txtNickName.setText("");
            txtNickName.requestFocus();
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip5_empty).toString());
        } else if (!nanme.matches("(^[\\u4e00-\\u9fa5]{2,10}$)|(^[a-zA-Z][a-zA-Z\\s\\.]{3,19}$)")) {
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip5).toString());
        } else if (!(boolean) chkAgree.getTag()) {
            ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip2).toString());
        } else if (btnReget.isEnabled()) {
            // Reaching here means every check passed and the agreement flag is true. Sending only
            // while the button is enabled blocks a second submission while one is pending; both
            // callbacks re-enable it.
            imm.hideSoftInputFromWindow(txtPhoneNum.getWindowToken(), 0);
            setEnabled(btnReget, false);
            ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_submitting_data), false);

            // These keys plus the APPID constant form the request body for the mobilenumactive
            // post below.
            DsParam param = new DsParam.Factory()
                    .add("mobile_num", phone)
                    .add("mobile_pwd", pwd)
                    .add("nick_name", nanme)
                    .add("active_code", code)
                    .add("appid", ConstManager.getInstance(getActivity()).getConst("APPID"))
                    .create();

            IHttpResponse response = new IHttpResponse() {
                @Override
                public void onHttpStart() {

                }

                @Override
                public void onHttpSuccess(final JSONObject response) {
                    // If the fragment was detached while the request was pending, the reply is
                    // dropped and the button and dialog are left as they are.
                    if (!isAdded()) {
                        return;
                    }
                    // 是否注册成功
                    int rc = response.optInt("returncode");
                    // A returncode of 0 means the registration succeeded; optInt also yields 0
                    // when the field is absent.
                    if (rc == 0) {
                        Intent intent = WeUtils.getOpenAppIntent();
                        // NEW_TASK with CLEAR_TOP starts the app's entry intent in a task and
                        // clears activities above it; the extras carry the exit flag and the
                        // account fields read back from the form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("exit", true);
                        intent.putExtra("act", txtPhoneNum.getText().toString());
                        intent.putExtra("pwd", txtPwd.getText().toString());
                        getActivity().startActivity(intent);
                    } else {
                        // When the server gives no message, a generic network-check text is shown
                        // instead.
                        if (!WeUtils.isEmptyOrNull(response.optString("msg"))) {
                            MainService.toast(response.optString("msg"));
                        } else {
                            MainService.toast(getString(R.string.txt_data_upload_los_check_net));
                        }
                    }

                    // Runs after either branch, so the button and dialog are restored whether or
                    // not registration succeeded.
                    setEnabled(btnReget, true);
                    closeProgressDialog();
                }

                @Override
                public void onHttpFailure(final JSONObject response) {
                    if (!isAdded()) {
                        return;
                    }
                    // The button is re-enabled before the toast; a null or message-less failure
                    // body falls back to the generic network text.
                    setEnabled(btnReget, true);
                    if (response != null && !WeUtils.isEmptyOrNull(response.optString("msg"))) {
                        ((BaseActivity) getActivity()).toast(response.optString("msg"));
                    } else {
                        MainService.toast(getString(R.string.txt_data_upload_los_check_net));
                    }
                    closeProgressDialog();
                }

                @Override
                public void onHttpFinish() {

                }
            };
            RestClientHelper.post(param, "/interface/mobileregister/mobilenumactive", response);
        }
    }

    /**
     * 请求发送激活码
     *
     * @param v
     */
    public void btnActiveCodeClick(View v) {

        // Taps are ignored while a countdown runs, because the button is disabled when a request
        // starts and is only re-enabled by the timer's finish.
        if (btnActiveCode.isEnabled()) {
            String phone = txtPhoneNum.getText().toString();
            // An invalid phone number shows the phone-format error without starting the countdown
            // or sending anything.
            if (!TextUtils.isEmpty(phone) && phone.matches("^1[0-9]{10}$")) {
                imm.hideSoftInputFromWindow(txtPhoneNum.getWindowToken(), 0);
                setEnabled(btnActiveCode, false);
                // The countdown starts before the request is posted, so repeated taps are blocked
                // at once.
                countDownTimer.start();

                DsParam param = new DsParam.Factory().add("mobile_num", phone)
                        .add("appid", ConstManager.getInstance(getActivity()).getConst("APPID")).create();

                IHttpResponse response = new IHttpResponse() {
                    @Override
                    public void onHttpStart() {

                    }

                    @Override
                    public void onHttpSuccess(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        // 激活码是否发送成功
                        int rc = response.optInt("returncode");
                        // A returncode of 0 confirms the code was sent; the countdown keeps
                        // running so the user must wait before asking again.
                        if (rc == 0) {
                            ((BaseActivity) getActivity()).toast(getString(R.string.txt_mobilereg_reget_success));
                        } else {
                            // Cancelling alone would leave the button disabled with a stale
                            // seconds label, so onFinish is called directly to restore it at once.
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
                // Posts the phone number and app id to the code-sending endpoint; the callbacks
                // above handle every outcome.
                RestClientHelper.post(param, "/interface/mobileregister/mobilenumreg", response);
            } else {
                ((BaseActivity) getActivity()).toast(getText(R.string.txt_mobilereg_errortip1).toString());
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides the keyboard and cancels the countdown so it stops driving the code button after
        // the fragment is destroyed.
        imm.hideSoftInputFromWindow(txtPhoneNum.getWindowToken(), 0);
        countDownTimer.cancel();
    }

    public void txtLinkClick(View v) {
        // Opens the protocol screen as a separate activity; the agreement flag is left unchanged.
        Intent intent = new Intent(getActivity(), RegisterProtocolActivity.class);
        startActivity(intent);
    }

    /**
     * 自动登录
     */
    private void autoLogin() {
        if (!isLogin) {
            isLogin = true;
            final String loginAccount = txtPhoneNum.getText().toString();
            final String pwd = txtPwd.getText().toString();
            mSettingsManager.setValue("KEY_SERVER", WeUtils.getDefaultServer());
            LoginHelper.loginSNS(getActivity(), loginAccount, pwd, null, new IHttpResponse() {
                @Override
                public void onHttpStart() {
                    if (isAdded()) {
                        ((BaseActivity) getActivity()).showProgressDialog(getString(R.string.txt_logining_new_config), false);
                    }
                }

                @Override
                public void onHttpSuccess(JSONObject response) {

                    final LoginSettings ls = new LoginSettings(response);
                    AppManager.setLoginSettings(ls);
                    ls.setLoginAccount(loginAccount);
                    ls.setLoginPassword(pwd);
                    ls.setServer(WeUtils.getDefaultServer());
                    ls.setIsFaFaLogin(true);

                    String encode = DES.toHexString(DES.encrypt(ls.getLoginPassword(), DES.getKey()));

                    // 记住账号和密码
                    mSettingsManager.setValue("KEY_ACCOUNT", ls.getLoginAccount());
                    mSettingsManager.setValue("KEY_PASSWORD", encode);

                    LoginHelper.saveLoginSettings(ls, new LoginHelper.ISaveCall() {
                        @Override
                        public void onSaved() {
                            try {
                                WeUtils.registerConst(getActivity(), ls);
                                mSettingsManager.setValue("KEY_ISLOGIN", true);
                                WeUtils.restartApp(getActivity());
                            } catch (Exception e) {
                                e.printStackTrace();
                                MainService.toast(R.string.txt_login_error, new Object[]{80});
                                closeProgressDialog();
                            }
                            closeProgressDialog();
                        }
                    });
                }

                @Override
                public void onHttpFailure(JSONObject response) {
                    String msg;
                    if (response != null && !TextUtils.isEmpty(msg = response.optString("msg"))) {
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
                    closeProgressDialog();
                }

                @Override
                public void onHttpFinish() {
                    isLogin = false;
                    closeProgressDialog();
                }
            });
        }
    }
}
