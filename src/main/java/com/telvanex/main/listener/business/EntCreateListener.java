/*
 * Handles a business message announcing that a join to a new enterprise was approved, for a public
 * user (getPublicUser() is "1") who has a pending join application. Other users, or public users
 * without that pending flag, get no action. The handler posts work to the main looper, which logs
 * out through MainService, inflates a dialog layout and adds it as an overlay window through
 * WindowManager. The overlay's button removes the window, clears the stored login flag and
 * restarts the app. genLayoutParams attaches the overlay to the current activity's window when
 * that window has a token, and otherwise uses a system dialog type.
 */
package com.telvanex.main.listener.business;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;

/**
 * 创建新企业监听类，接收这个类型说明已经审核加入当前企业成功，需要重新登陆
 */
public class EntCreateListener implements BMListener {

    @Override
    public void process(Packet packet, BusinessMessage businessMessage) {
        final Application app = WeApp.get();

        AppManager.getInstance(app);

        final LoginSettings loginSettings = AppManager.getLoginSettings();

        //前台显示
        if (loginSettings.getPublicUser().equals("1") && loginSettings.isJionApply()) {
            // View inflation and WindowManager calls all happen inside this Runnable on the main
            // looper, not on the thread that called process.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
                    final View view = View.inflate(app.getApplicationContext(), R.layout.layout_duple_login, null);
                    final Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
                    // Logout runs before the dialog is built, so the user is already signed out
                    // while the dialog is showing. Any exception is printed and ignored, so the
                    // dialog still appears if logout fails.
                    try {
                        MainService.getService().loginout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvContent = (TextView) view.findViewById(R.id.tvContent);

                    tvTitle.setText(R.string.txt_apply_yes_title);
                    tvContent.setText(R.string.txt_add_new_company_content);

                    // The button is the only way out of the overlay. Restarting is the only action
                    // it offers.
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view is removed from WindowManager before the restart. Without
                            // this, the overlay window would still be attached when the restart
                            // begins.
                            windowManager.removeView(view);
                            restartApp(app);
                        }
                    });
                    // The view is added last, after its texts and click listener are in place.
                    windowManager.addView(view, genLayoutParams(app));
                }
            });
        }
    }

    /**
     * Builds a centered, wrap-content overlay with no transparency. FLAG_DIM_BEHIND with dimAmount
     * 0.5 darkens whatever lies behind it by half.
     */
    private WindowManager.LayoutParams genLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        params.packageName = context.getPackageName();
        params.windowAnimations = R.style.dialoganim;
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;


        ApplicationManager applicationManager = ApplicationManager.getApplicationManager();
        // This requires currentActivity() to return an activity. A decor view with no window token
        // is not attached, so the overlay falls back to TYPE_SYSTEM_DIALOG. Otherwise it becomes a
        // dialog attached to that activity's window through its token.
        if (applicationManager.currentActivity().getWindow().getDecorView().getWindowToken() == null) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            params.token = applicationManager.currentActivity().getWindow().getDecorView().getWindowToken();
        }

        return params;
    }

    /**
     * KEY_ISLOGIN is set to false before WeUtils.restartApp is called, so the stored flag is
     * already cleared when the restart runs.
     */
    private void restartApp(Context context) {
        SettingsManager.getInstance(context).setValue("KEY_ISLOGIN", false);
        WeUtils.restartApp(context);
    }


}
