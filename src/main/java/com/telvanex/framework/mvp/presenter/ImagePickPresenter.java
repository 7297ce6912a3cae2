/*
 * Starts an image upload from a picked file path and reports its progress to the hosting activity.
 * upload() does one of three things: it invokes the camera feature, hands the file to the crop
 * feature, or copies the file into the tmp directory, compresses it and runs the upload
 * interactor. When a format and size are given, that compression moves to a pooled thread. The
 * presenter registers itself as the interactor's callback, so its onStart, onError, onRespond and
 * onFinish drive the progress dialog, the toasts and finishing the activity. A response becomes a
 * file URL that is posted to the main thread for the binder.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import com.telvanex.core.common.ThreadPoolHelper;
import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.R;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.entity.DsResult;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.UploadInteractor;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;
import com.telvanex.framework.natives.Cropper;
import com.telvanex.framework.natives.INative;

import java.io.File;

import javax.inject.Inject;

public class ImagePickPresenter extends Presenter implements UploadInteractor.Callback {

    UploadInteractor uploadInteractor;

    Activity activity;

    MainThread mainThread;

    BaseActivityMvpView baseView;

    SettingsManager settingsManager;

    @Inject
    public ImagePickPresenter(UploadInteractor uploadInteractor, Activity activity, MainThread mainThread, SettingsManager settingsManager) {
        this.uploadInteractor = uploadInteractor;
        this.uploadInteractor.setCallback(this);
        this.activity = activity;
        this.mainThread = mainThread;
        // The activity must implement BaseActivityMvpView, or construction fails with
        // ClassCastException.
        baseView = (BaseActivityMvpView) activity;
        this.settingsManager = settingsManager;
    }

    @Override
    public void onError(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            baseView.toast(msg, 80);
        } else {
            baseView.toast(activity.getString(R.string._txt_submit_error), 80);
        }
        // onFinish in this class only finishes the activity, so the error path closes the progress
        // dialog itself.
        baseView.closeProgressDialog();
    }

    @Override
    public void onFinish() {
        activity.finish();
    }

    @Override
    public void onRespond(DsResult result, DsParam param) {
        // "fileid" is read first, and "file_id" only when that is empty. optString returns an
        // empty string for a missing key, so with neither key present the URL ends at the path
        // prefix.
        String fileId = result.getJSON().optString("fileid");
        fileId = TextUtils.isEmpty(fileId) ? result.getJSON().optString("file_id") : fileId;
        final String urlPattern = Utils.getAbsoluteUrl(settingsManager.getString("KEY_SERVER"), "/getfile/image/original/");
        mainThread.post(new NotifyBinderRunnable(this, param, urlPattern, fileId));
    }

    @Override
    public void onStart() {
        baseView.showProgressDialog(activity.getString(R.string._txt_submitting));
    }

    public void upload(View view, String filePath, Click click, Bundle param, String typeParam) {
        // "camera_item" marks the camera entry rather than a file. The camera feature is invoked
        // without a URI, and nothing is uploaded here.
        if ("camera_item".equals(filePath)) {
            INative cameraFeature = MappManager.getInstance(activity).getFeature("NATIVE_CAMERA_IMAGE");
            if (cameraFeature != null) {
                cameraFeature.invoke(view, click, null);
            }
        } else {
            Uri realUri = Uri.fromFile(new File(filePath));
            String convertwidth = param.getString("convertwidth");
            String convertheight = param.getString("convertheight");
            String convertformat = param.getString("convertformat");
            // A target size counts only when both width and height are present; the format is not
            // checked here.
            boolean convert = convertwidth != null && convertheight != null;
            // header edits and sized picture selections go through the cropper first
            if ("NATIVE_MODIFY_HEADER".equals(click.getFunId()) ||
                    ("NATIVE_SELECT_PIC".equals(click.getFunId()) && convert)) {
                // The cropper gets the whole bundle, and the click is marked as an image pick with
                // typeParam as its flag before crop is invoked with the file URI. If no crop
                // feature is registered, nothing happens.
                INative crop = MappManager.getInstance(activity).getFeature("NATIVE_CROP_IMAGE");
                if (crop != null) {
                    ((Cropper) crop).param = param;
                    click.isImagePick = true;
                    click.flag = typeParam;
                    crop.invoke(view, click, realUri);
                }
            } else {
                File uploadFile = new File(realUri.getPath());
                String cachePath = DirManager.getInstance(activity).getPath("tmp");
                File file = new File(cachePath, uploadFile.getName());
                Utils.copyFile(filePath, file.getAbsolutePath());
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                String tmpName = file.getName();
                File tmpFile = new File(cachePath, String.valueOf(tmpName.hashCode()) + ".png");
                // This branch needs width, height and format all to be non-empty. onStart shows
                // the dialog here, then compression and upload run on a cached pooled thread. The
                // output goes to tmpFile, named from the copy's name hash code plus ".png".
                if (!TextUtils.isEmpty(convertformat) && !TextUtils.isEmpty(convertheight) && !TextUtils.isEmpty(convertwidth)) {
                    onStart();
                    ThreadPoolHelper.getInstance().execInCached(new CompressUploadRunnable(this, convertwidth, convertheight, file, convertformat, tmpFile, click, view));
                } else {
                    // Otherwise the copy itself is compressed, with the screen's pixel width and
                    // height as its size arguments. This runs on the calling thread, before the
                    // upload starts.
                    Utils.compress(dm.widthPixels, dm.heightPixels, 30, file.getPath());
                    Uri uri = Uri.fromFile(file);
                    DsParam.Factory factory = new DsParam.Factory(new File(uri.getPath()), click, view);
                    uploadInteractor.execute(factory);
                }
            }
        }
    }
}
