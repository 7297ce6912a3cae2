/*
 * Opens the image picker when the dialog entry is tapped. The dialog closes, the params of the
 * view's component are prepared, subclasses may add to them through addParams, and a BaseActivity
 * of NATIVE type is started to host ImagePickFragment with the click. The app and function ids
 * travel both in the intent and in MappManager's params for that app and function.
 */
package com.telvanex.framework.natives;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.component.widget.ImagePickFragment;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.Mapp;
import com.telvanex.framework.mapp.MappUtils;

/**
 * "Choose from the phone" in the picture dialog: closes the dialog and opens the image picker for
 * the view's click, as a "photo" pictype does.
 */
class PhoneSelectItemClickListener implements View.OnClickListener {

    final ImagePick pick;
    final View view;
    final Context context;
    final Click click;
    final String appId;
    final String funId;

    PhoneSelectItemClickListener(ImagePick pick, View view, Context context, Click click, String appId, String funId) {
        this.pick = pick;
        this.view = view;
        this.context = context;
        this.click = click;
        this.appId = appId;
        this.funId = funId;
    }

    @Override
    public final void onClick(View v) {
        pick.chooseDialog.dismiss();
        Bundle argument = new Bundle();
        // The view must be a Mapp.IDefine, or this cast throws.
        Bundle mappArgument = MappUtils.prepareParams(((Mapp.IDefine) view).getComponent());
        // The hook runs after the component params are made and before they go into the intent, so
        // anything it adds reaches the picker.
        addParams(mappArgument);
        Intent intent = new Intent(context, BaseActivity.class);
        intent.putExtra("_activity_type_", ActivityType.NATIVE.toString());
        intent.putExtra("_fragment_class_name_", ImagePickFragment.class.getName());
        intent.putExtra(ImagePickFragment.KEY_CLICK, click);
        argument.putString("__KEY__APPID__", appId);
        argument.putString("__KEY__FUNID__", funId);
        MappManager.getInstance(context).setParam(appId, funId, argument);
        intent.putExtra("__KEY__DATA__", argument);
        intent.putExtra("__KEY__PARAMS__", mappArgument);
        context.startActivity(intent);
    }

    /**
     * Further params for the picker; none here.
     */
    void addParams(Bundle params) {
    }
}
