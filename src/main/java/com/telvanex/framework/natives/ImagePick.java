/*
 * Handles an image-field click by choosing a path from funId and the component's pictype param. It
 * can delegate to the NATIVE_CAMERA_IMAGE feature, or open ImagePickFragment in a new BaseActivity
 * to pick from the phone. Otherwise it shows a bottom dialog with take-photo, phone-select and
 * cancel buttons, plus delete for WeWideItem rows. The buttons are wired to listener objects that
 * receive this ImagePick along with the view and click. callback(Object) later writes a value into
 * the image shown by a WeWideItem row.
 */
package com.telvanex.framework.natives;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.R;
import com.telvanex.framework.component.widget.ImagePickFragment;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Component;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;
import com.telvanex.framework.widget.WeImage;
import com.telvanex.framework.widget.WeWideItem;

public class ImagePick implements INative {
    private View itemView;
    private BaseActivity activity;
    private Button takePhotoButton;
    private Button phoneSelectButton;
    private Button deleteButton;
    private Button cancelButton;
    private TextView deleteLine;

    AlertDialog chooseDialog;

    @Override
    public void invoke(View v, Click click, Object data) {
        // The view must live in a BaseActivity, which is kept so showChooseDialog can build the
        // dialog on it.
        activity = (BaseActivity) v.getContext();
        this.itemView = v;
        Context context = v.getContext();
        Component component = ((Mapp.IDefine) itemView).getComponent();
        String appId = component.getAppId();
        String funId = click.getFunId();
        Bundle param = MappUtils.prepareParams(component);//相关属性如convertwidth

        String pictype = param.getString("pictype");
        /**
         * 调原生拍照功能
         *
         */
        if ("NATIVE_TAKE_PHOTO".equals(funId) || "camera".equals(pictype)) {
            // Taken for the NATIVE_TAKE_PHOTO function or for pictype camera, whatever else is
            // set. If no camera feature is registered, the click does nothing.
            INative feature = MappManager.getInstance(context).getFeature("NATIVE_CAMERA_IMAGE");
            if (feature != null) {
                feature.invoke(v, click, null);
            }
        }
        /**
         * 选取手机上的图片
         */
        else if ("photo".equals(pictype)) {
            Bundle argument = new Bundle();//传递给Mapp的参数
            Bundle mappArgument = MappUtils.prepareParams(((Mapp.IDefine) itemView).getComponent());
            Intent intent = new Intent(context, BaseActivity.class);
            intent.putExtra("_activity_type_", ActivityType.NATIVE.toString());
            intent.putExtra("_fragment_class_name_", ImagePickFragment.class.getName());
            intent.putExtra("key_click", click);
            argument.putString("__KEY__APPID__", appId);
            argument.putString("__KEY__FUNID__", funId);
            // 备份公共参数
            MappManager.getInstance(context).setParam(appId, funId, argument);
            intent.putExtra("__KEY__DATA__", argument);
            intent.putExtra("__KEY__PARAMS__", mappArgument);
            context.startActivity(intent);
        } else {
            /**
             * 提示需要删除选中图片
             */
            if (v instanceof WeWideItem) {
                // showChooseDialog must come first: it inflates a fresh layout and reassigns the
                // button fields, which are null before its first call.
                showChooseDialog();
                // Only WeWideItem rows make the delete button and its divider visible here; the
                // other branch leaves them as the layout defines them.
                deleteButton.setVisibility(View.VISIBLE);
                deleteLine.setVisibility(View.VISIBLE);
                takePhotoButton.setOnClickListener(new TakePhotoClickListener(this, context, v, click));
                phoneSelectButton.setOnClickListener(new PhoneSelectClickListener(this, v, context, click, appId, funId));
                deleteButton.setOnClickListener(new DeleteClickListener(this, v));
                cancelButton.setOnClickListener(new CancelDialogClickListener(this));
            } else {
                showChooseDialog();

                takePhotoButton.setOnClickListener(new TakePhotoClickListener(this, context, v, click));
                // Views other than WeWideItem get PhoneSelectItemClickListener instead of
                // PhoneSelectClickListener, and no delete listener.
                phoneSelectButton.setOnClickListener(new PhoneSelectItemClickListener(this,v, context, click, appId, funId));
                cancelButton.setOnClickListener(new CancelDialogClickListener(this));
            }
        }
    }

    /**
     * 打开拍照。。。选择照片的空间
     */
    private void showChooseDialog() {
        // Each call inflates a new view and builds a new dialog, so the button fields always refer
        // to the latest dialog.
        View chooseAvatarView = View.inflate(activity, R.layout.layout_dialog_native_choose_pic, null);
        takePhotoButton = (Button) chooseAvatarView.findViewById(R.id.btntakePhoto);
        phoneSelectButton = (Button) chooseAvatarView.findViewById(R.id.btnphoneSelect);
        cancelButton = (Button) chooseAvatarView.findViewById(R.id.cancelClearRecord);
        deleteButton = (Button) chooseAvatarView.findViewById(R.id.btndelete);
        deleteLine = (TextView) chooseAvatarView.findViewById(R.id.deleteline);
        takePhotoButton.setTextColor(Color.rgb(80, 168, 231));
        phoneSelectButton.setTextColor(Color.rgb(80, 168, 231));
        chooseDialog = new AlertDialog.Builder(activity).show();
        chooseDialog.setCanceledOnTouchOutside(true);
        // Set after show(), once the AlertDialog has created its own layout, so this view replaces
        // that layout.
        chooseDialog.setContentView(chooseAvatarView);
        Window window = chooseDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setWindowAnimations(R.style.dialoganim);
        // Full width, content height, pinned to the bottom at 0.98 alpha, so the dialog sits as a
        // sheet along the lower edge of the screen.
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.BOTTOM;
        attributes.alpha = 0.98f;
        chooseDialog.getWindow().setAttributes(attributes);
    }

    @Override
    public void callback() {

    }

    @Override
    public void callback(Object data) {
        //只针对WEWideItem
        if (data != null && itemView instanceof WeWideItem) {
            // Only the row's first child is checked. If it is a WeImage it receives the data;
            // otherwise the value is dropped. Null data and views other than WeWideItem are
            // ignored.
            View view = ((WeWideItem) itemView).getChildAt(0);
            if (view instanceof WeImage) {
                ((WeImage) view).setValue(data);
            }
        }
    }
}
