/*
 * Dismisses the picture dialog, then looks up the camera feature by name in MappManager and
 * invokes it with this view and click.
 */
package com.telvanex.framework.natives;

import android.content.Context;
import android.view.View;

import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;

/**
 * "Take photo" in the picture dialog: closes the dialog and starts the camera feature for the view.
 */
final class TakePhotoClickListener implements View.OnClickListener {

    final ImagePick pick;
    final Context context;
    final View view;
    final Click click;

    TakePhotoClickListener(ImagePick pick, Context context, View view, Click click) {
        this.pick = pick;
        this.context = context;
        this.view = view;
        this.click = click;
    }

    @Override
    public final void onClick(View v) {
        pick.chooseDialog.dismiss();
        INative feature = MappManager.getInstance(context).getFeature("NATIVE_CAMERA_IMAGE");
        // If no camera feature is registered, the tap only closes the dialog. The feature is given
        // null as its data.
        if (feature != null) {
            feature.invoke(view, click, null);
        }
    }
}
