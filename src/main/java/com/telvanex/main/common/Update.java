/*
 * Checks a remote server for a newer app version and, once the user confirms, queues the APK
 * download. CheckUp reads the installed version and the update server on a pooled background
 * thread. getUpdateInfo then posts to that server and hands the caller either a
 * "url|version|description" string or null. The constructor expects that same format and splits it
 * into paras, and run() shows a confirmation dialog whose confirm button enqueues the download. A
 * second path, through downLoad, drives DownloadApkManager with a progress dialog; its listener
 * callbacks dismiss that dialog and then either launch the installer or report the error.
 */
package com.telvanex.main.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.manager.ConstManager;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.net.http.IHttpResponse;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.main.Keys;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.manager.AppManager;
import com.telvanex.main.manager.DownloadManager;
import com.telvanex.main.model.LoginSettings;

import java.io.File;

import org.json.JSONObject;

public class Update implements
        DownloadApkManager.OnDownloadCompleteListener,
        DownloadApkManager.OnDownloadErrorListener,
        DownloadApkManager.OnDownloadUpdateListener {
    private Context mContext;
    private Activity mActivity;
    /**
     * Progress dialog created by downLoad; the download callbacks update and dismiss it, so it
     * must exist before they fire.
     */
    public ProgressDialog pBar;
    DownloadApkManager manager;
    /**
     * Fixed tmp-directory path that update() installs from and onDownloadError deletes.
     */
    private String currentTempFilePath;
    /**
     * Fields of the update string: [0] is the download URL, [1] the version, [2] the description.
     */
    public String[] paras = null;

    /**
     * Receives the pipe-joined update string, or null when there is nothing to offer or the check
     * failed.
     */
    public interface ICheckUpCallback {
        public void onCallback(String updateInfo);
    }

    public Update(final Context context, final String param, final Activity activity) {
        mContext = context;
        mActivity = activity;
        currentTempFilePath = DirManager.getInstance(mContext).getPath("tmp") + "/app_updata.apk";
        // split takes a regex, so the pipe is escaped; param must not be null.
        paras = param.split("\\|");
    }

    /**
     * Returns at once. The callback runs later, from the worker thread or from the HTTP callback,
     * so callers should not assume it runs on the UI thread.
     */
    public static void CheckUp(final Context context, final ICheckUpCallback checkUpCallback) {
        ThreadPoolHelper.getInstance().execInCached(new Runnable() {
            @Override
            public void run() {
                // Updates are switched off unless the allowupdate string resource is exactly "1".
                boolean isAllowUpdate = WeApp.get().getString(R.string.allowupdate).equals("1") ? true : false;
                if (isAllowUpdate == false) {
                    checkUpCallback.onCallback(null);
                    return;
                }

                PackageManager pm = context.getPackageManager();
                String currentVision = "";
                try {
                    PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                    currentVision = pi.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the app's own package can't be found, the check goes on as version
                    // 1.0.0.0.
                    currentVision = "1.0.0.0";
                }

                // 服务地址
                String updateUrl = "";
                AppManager.getInstance(WeApp.get());
                LoginSettings loginSettings = AppManager.getLoginSettings();
                // signed out (the login screen's settings): the update server of the last sign-in
                updateUrl = loginSettings == null ? SettingsManager.getInstance(context).getString(Keys.KEY_IMUPDATESERVER)
                        : loginSettings.getImUpdateServer();
                // An empty or missing server address ends the check with null, and no request is
                // made.
                if (WeUtils.isEmptyOrNull(updateUrl)) {
                    checkUpCallback.onCallback(null);
                    return;
                } else {
                    getUpdateInfo(context, currentVision, updateUrl, checkUpCallback);
                }
            }
        });

    }

    private static void getUpdateInfo(Context context, final String currentVision, String updateUrl, final ICheckUpCallback checkUpCallback) {

        // Request body: the current version, type 1 and the APPID constant.
        DsParam paras = new DsParam.Factory()
                .add("ver", currentVision)
                .add("type", "1")
                .add("appid", ConstManager.getInstance(context).getConst("APPID"))
                .create();
        IHttpResponse callback = new IHttpResponse() {

            @Override
            public void onHttpStart() {

            }

            @Override
            public void onHttpSuccess(JSONObject response) {
                // A missing returncode reads as -1 and counts as failure.
                int retCode = response.optInt("returncode", -1);
                if (retCode == 0) {
                    String newVer = response.optString("new_ver");
                    // Any version different from the current one is offered, with no ordering
                    // compared: a server version of 1.2 against an installed 1.3 still yields an
                    // update.
                    if (WeUtils.isEmptyOrNull(newVer) || newVer.equals(currentVision)) {
                        checkUpCallback.onCallback(null);
                        return;
                    }
                    String downUrl = response.optString("dow_url");
                    String updateDesc = response.optString("update_desc");
                    // The trailing space keeps the third field non-empty. For "u|2.0|",
                    // String.split drops the trailing empty string and gives two fields, while
                    // "u|2.0| " gives the three that run() needs.
                    checkUpCallback.onCallback(String.format("%s|%s|%s", downUrl, newVer, updateDesc + " "));
                } else {
                    checkUpCallback.onCallback(null);
                }
            }

            @Override
            public void onHttpFailure(JSONObject response) {
                checkUpCallback.onCallback(null);
            }

            @Override
            public void onHttpFinish() {

            }
        };

        RestClientHelper.post(paras, updateUrl, callback);
    }

    /**
     * Registers this object for all three listener kinds before starting, then shows an
     * indeterminate, non-cancelable dialog. show is static, so calling it through an unset pBar
     * still works.
     */
    private void downLoad(String url, String saveFilename) {
        manager = new DownloadApkManager();
        manager.setOnDownloadCompleteListener(this);
        manager.setOnDownloadUpdateListener(this);
        manager.setOnDownloadErrorListener(this);
        manager.download(url, saveFilename);
        String app_name = mContext.getString(R.string.app_name);
        String tipTitle = mContext.getString(R.string.txt_downloading);
        String tipInfo = mContext.getString(R.string.txt_waiting);
        pBar = pBar.show(mActivity, tipTitle, tipInfo, true, false);

        pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key cancels the download and is consumed, so the dialog stays until a listener
        // dismisses it.
        pBar.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    manager.setCancle();
                    return true;
                }
                return false;
            }
        });
    }

    public void run() {
        // A string with no pipe gives one field, and no dialog is shown.
        if (paras == null) {
            return;
        }
        if (paras.length == 1) {
            return;
        } else {
            String msg = "";
            try {
                String app_name = mContext.getString(R.string.app_name);
                // Literal backslash-r-backslash-n sequences in the description become real
                // newlines. With only two fields, paras[2] throws and the catch returns without a
                // dialog.
                msg = mContext.getString(R.string.txt_update_info, app_name, paras[1], paras[2].replace("\\r\\n", "\n"));
            } catch (Exception ex) {
                ex.printStackTrace();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
            // The dialog is shown first so that its window exists before its size is changed and
            // the custom view is set.
            final AlertDialog dialog = builder.show();

            WindowManager wm = mActivity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // 78% of the screen width, so 1080 px gives 842.
            lp.width = (int) (display.getWidth() * 0.78); // 宽度
            lp.dimAmount = .8f;
            dialog.getWindow().setAttributes(lp);
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_update_app, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tvContent);
            TextView btnConfirm = (TextView) view.findViewById(R.id.btnConfirm);
            TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
            tvContent.setText(msg);
            btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                    // Queues the download through the app's own DownloadManager class and saves it
                    // under a new name in the tmp directory, not at currentTempFilePath.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(paras[0]));
                    String fileName = "telvanex-" + WeUtils.getStringSends() + ".apk";
                    String path = DirManager.getInstance(mContext).getPath("tmp") + File.separator + fileName;
                    request.setDestinationUri(Uri.fromFile(new File(path)));
                    DownloadManager.getInstance(mContext).enqueue(request);
                }
            });

            btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(view);
            dialog.setCanceledOnTouchOutside(false);// 设置点击屏幕Dialog不消失
        }

    }

    /**
     * Opens the downloaded APK with the package-installer intent and closes the current activity.
     */
    void update() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(currentTempFilePath)),
                "application/vnd.android.package-archive");

        mActivity.startActivity(intent);
        mActivity.finish();
    }

    @Override
    public void onDownloadComplete(DownloadApkManager manager, Object result) {
        pBar.dismiss();
        update();
    }

    @Override
    public void onDownloadError(DownloadApkManager manager, Exception e) {

        pBar.dismiss();
        String errMessage = mContext.getString(R.string.txt_downlaod_cause_error);
        // Only an exception message of exactly "Stop" picks the stop text; any other message picks
        // the no-network text.
        if (e.getMessage().equals("Stop")) {
            errMessage += mContext.getString(R.string.txt_stop);
        } else {
            errMessage += mContext.getString(R.string.txt_no_net);
        }
        // 删除已下载的文件
        WeUtils.deleteFile(currentTempFilePath);
        Toast toast = Toast.makeText(mContext, errMessage, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onDownloadUpdate(DownloadApkManager manager, int percent) {
        // The percent is passed as text into the format resource, and "%" is appended after the
        // formatted string.
        pBar.setMessage(mContext.getString(R.string.txt_current_download_progress, String.valueOf(percent)) + "%");
    }
}
