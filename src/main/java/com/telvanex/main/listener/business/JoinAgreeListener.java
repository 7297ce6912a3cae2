/*
 * Handles a business message saying a join request was approved. For a public user
 * (getPublicUser() is "1"), it posts to the main looper a task that logs out and shows a dialog
 * overlay. The dialog's button resets the account's rostercache column to "0", removes the overlay
 * and restarts the app. For other users, the JSON body must carry a non-empty node_id. A stored
 * JoinEntInfo with that node_id is marked status "1" and saved. Otherwise a new record is built
 * from the JSON, saved, added to EntApplyManager, and announced through the shared join-apply
 * popup and a notification.
 */
package com.telvanex.main.listener.business;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvanex.core.common.Utils;
import com.telvanex.core.database.SQLiteManager;
import com.telvanex.core.manager.ApplicationManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.extension.BusinessMessage;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.common.WeUtils;
import com.telvanex.main.data.AccountProvider;
import com.telvanex.main.data.GlobalDB;
import com.telvanex.main.data.dao.JoinEntApplyDao;
import com.telvanex.main.data.dao.msgcenter.PopupDao;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.EntApplyManager;
import com.telvanex.main.manager.msgcenter.PopupManager;
import com.telvanex.main.model.JoinEntInfo;
import com.telvanex.main.model.LoginSettings;
import com.telvanex.main.model.popup.JoinEntApplyPopup;
import com.telvanex.main.model.popup.Popup;
import com.telvanex.main.service.MainService;

import org.jivesoftware.smack.packet.Packet;
import org.json.JSONObject;

public class JoinAgreeListener implements BMListener {

    @Override
    public void process(final Packet packet, BusinessMessage businessMessage) {
        final Application app = WeApp.get();
        AppManager.getInstance(app);
        // The PopupManager is fetched up front, but only the non-public branch uses it.
        PopupManager pm = PopupManager.getInstance(WeApp.get());
        final LoginSettings loginSettings = AppManager.getLoginSettings();

        // Unlike EntCreateListener, this branch does not check isJionApply. Any public user gets
        // the logout dialog.
        if (loginSettings.getPublicUser().equals("1")) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    final WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
                    final View view = View.inflate(app.getApplicationContext(), R.layout.layout_duple_login, null);
                    final Button btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
                    try {
                        // Logout runs before the dialog is built. Exceptions are printed and
                        // ignored so the dialog still shows.
                        MainService.getService().loginout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    TextView tvContent = (TextView) view.findViewById(R.id.tvContent);

                    tvTitle.setText(R.string.txt_apply_yes_title);
                    tvContent.setText(R.string.txt_add_new_company_content);
                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Before restarting, the rostercache column is set to "0". It is
                            // written on the current account's row, which is addressed by
                            // appending the logged-in JID to the account content URI.
                            ContentValues values = new ContentValues();
                            values.put("rostercache", "0");

                            Uri uri = Uri.withAppendedPath(AccountProvider.CONTENT_URI_ACCOUNT, AppManager.getLoginSettings().getJid());
                            GlobalDB.getInstance(WeApp.get()).update(uri, values, null, null, null);

                            // The overlay is removed before restartApp, so the window is detached
                            // before the restart begins.
                            windowManager.removeView(view);
                            restartApp(app);
                        }
                    });

                    windowManager.addView(view, genLayoutParams(app));
                }
            });
        } else {
            // A body that does not parse (null), or that has an empty or missing node_id, is
            // dropped with no update and no notification.
            JSONObject obj = Utils.tryParse(businessMessage.getBody());

            if (obj != null && !WeUtils.isEmptyOrNull(obj.optString("node_id"))) {
                EntApplyManager entApplyManager = EntApplyManager.getInstance(app);

                String contentTitle = WeApp.get().getString(R.string.txt_my_task);
                // All join applications share one JoinEntApplyPopup with a fixed ID. It is created
                // in memory when PopupManager has none stored.
                Popup popup = pm.findPopup(JoinEntApplyPopup.ID, Popup.getType(JoinEntApplyPopup.class));

                if (popup == null) {
                    popup = new JoinEntApplyPopup(JoinEntApplyPopup.ID, Popup.getType(JoinEntApplyPopup.class));
                }

                SQLiteManager sqliteManager = SQLiteManager.getInstance(WeApp.get());
                JoinEntInfo joinEntInfo = entApplyManager.getJoinEntInfo(obj.optString("node_id"));

                // For an application already known by node_id, only its status changes to "1" and
                // the record is re-saved. The popup counter is not touched and no notification is
                // raised.
                if (joinEntInfo != null) {
                    joinEntInfo.setStatus("1");
                    SQLiteManager.getInstance(WeApp.get()).save(JoinEntApplyDao.class, joinEntInfo);
                } else {
                    joinEntInfo = new JoinEntInfo();
                    // The "content" text, with every "加入企业" removed, becomes the applicant's user
                    // name. For example, "X加入企业" yields "X".
                    String content = obj.optString("content").replaceAll("加入企业", "");
                    joinEntInfo.setEno(obj.optString("eno"));
                    joinEntInfo.seteName(obj.optString("ename"));
                    joinEntInfo.setLogo(obj.optString("logo_path"));
                    joinEntInfo.setSubmitDate(obj.optString("submit_date"));
                    joinEntInfo.setHttp(obj.optString("http"));
                    joinEntInfo.setNodeId(obj.optString("node_id"));
                    joinEntInfo.setNodeName(obj.optString("node_name"));
                    joinEntInfo.setStatus(obj.optString("status"));
                    joinEntInfo.setWfId(obj.optString("wf_id"));
                    joinEntInfo.setWfName(obj.optString("wf_name"));
                    joinEntInfo.setUserName(content);
                    // The "comment" field is stored as the record's content, and it later becomes
                    // the popup's text.
                    joinEntInfo.setContent(obj.optString("comment"));
                    joinEntInfo.setOperationFlag(0);

                    ((JoinEntApplyPopup) popup).setApplyUser(joinEntInfo.getUserName());
                    sqliteManager.save(JoinEntApplyDao.class, joinEntInfo);

                    entApplyManager.add(joinEntInfo);

                    // Each new application adds one to the shared popup counter. For example, a
                    // counter of 2 becomes 3.
                    popup.setNum(popup.getNum() + 1);
                    popup.setContentTitle(contentTitle);
                    popup.setContentText(joinEntInfo.getContent());
                    popup.setDate(System.currentTimeMillis());
                    popup.setOperationTime(System.currentTimeMillis());
                    // The popup is added, shown and broadcast to listeners, then persisted through
                    // PopupDao, and finally a notification is raised for the message.
                    pm.addPopup(popup);
                    pm.showPopup(popup);
                    pm.notifyDataSetChanged();
                    sqliteManager.save(PopupDao.class, popup);
                    WeUtils.notifyBusinessMessage(packet, businessMessage);
                }
                // Runs for both an existing and a new record, so the apply list refreshes either
                // way.
                entApplyManager.notifyDataSetChanged();
            }
        }
    }

    /**
     * Identical to EntCreateListener's layout params except for the fallback. When the current
     * activity's decor view has no window token, this uses TYPE_SYSTEM_ALERT instead of
     * TYPE_SYSTEM_DIALOG. currentActivity() must be non-null.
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
        if (applicationManager.currentActivity().getWindow().getDecorView().getWindowToken() == null) {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        } else {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            params.token = applicationManager.currentActivity().getWindow().getDecorView().getWindowToken();
        }

        return params;
    }

    /**
     * KEY_ISLOGIN is stored as false before WeUtils.restartApp runs.
     */
    private void restartApp(Context context) {
        SettingsManager.getInstance(context).setValue("KEY_ISLOGIN", false);
        WeUtils.restartApp(context);
    }
}
