/*
 * Starts the system camera and has it write the photo to a new timestamped .jpg under the tmp
 * directory. On callback it either hands that file to the NATIVE_CROP_IMAGE feature for cropping
 * or compresses it and uploads it through the activity's presenter. invoke must run first on the
 * same instance, because callback reads the uri, context, view and click that invoke stored.
 */
package com.telvanex.framework.natives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.DirManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

public class Camera implements INative {

    private Uri uri;
    private Context context;
    private View view;
    private Click click;

    @Override
    public void invoke(View v, Click click, Object data) {
        this.view = v;
        this.click = click;
        context = v.getContext();
        String path = DirManager.getInstance(context).getPath(
                "tmp")
                + "/" + System.currentTimeMillis() + ".jpg";
        // Kept in a field because callback needs this same file after the camera returns.
        uri = Uri.parse("file://" + path);
        Intent intentCamera = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Any exception here, such as a context that is not an Activity, is printed and swallowed.
        try {
            ((Activity) context).startActivityForResult(intentCamera,
                    61440);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void callback() {
        //调相关处理类
        INative feature = MappManager.getInstance(context).getFeature("NATIVE_CROP_IMAGE");
        // When no crop feature is registered, nothing happens at all, not even the direct upload.
        if (feature != null) {
            Bundle param = MappUtils.prepareParams(((Mapp.IDefine)view).getComponent());
            boolean needCrop = false;
            //转换的高度 和宽度参数
            if (param.getString("convertheight") != null || param.getString("convertwidth") != null) {
                //底下的原生标签需要裁剪处理
                needCrop = true;
            }
            //判断是否头像
            if ("NATIVE_MODIFY_HEADER".equals(click.getFunId()) || "NATIVE_SELECT_PIC".equals(click.getFunId()) && needCrop) {
                // Reached for funId NATIVE_MODIFY_HEADER whether or not crop params exist, or for
                // NATIVE_SELECT_PIC when convertwidth or convertheight is present, because &&
                // binds tighter than ||.
                if (feature != null) {
                    // 如果需要裁剪功能，处理数据
                    Cropper cropper = ((Cropper)feature);
                    // param must be set before invoke, since Cropper reads it there to size the
                    // crop. The registered crop feature must be a Cropper, or this cast throws.
                    cropper.param = param;
                    feature.invoke(view, click, uri);
                }
            } else {
                //否则调用上传的接口 真接上传
                BaseActivity m = (BaseActivity) context;
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                // The captured file and the screen's pixel size go to Utils.compress before the
                // upload.
                Utils.compress(dm.widthPixels, dm.heightPixels, 30, uri.getPath());
                m.getPresenter().upload(uri, click, view);
            }
        }
    }

    @Override
    public void callback(Object data) {

    }

}
