/*
 * Click listener that gates function navigation behind login. It finds the Click of the tapped
 * view, and for a function opened in a blank or self target it shows the login screen when the
 * function needs login and the user is not logged in. It then parks itself and the view on the
 * activity's clickWithLogin field, so clickAfterLogin can replay the wrapped listener afterwards.
 * Other click types fire the Click directly instead of calling the listener.
 */
package com.telvanex.framework.mapp;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;

public class ClickWithLogin implements View.OnClickListener {

    private String mappId;
    private View view;
    private View.OnClickListener listener;

    public ClickWithLogin(String mappId, View.OnClickListener listener) {
        this.mappId = mappId;
        this.listener = listener;
    }

    /**
     * Does nothing until onClick has stored a view.
     */
    public void clickAfterLogin() {
        if (listener != null && view != null) {
            listener.onClick(view);
        }
    }

    @Override
    public void onClick(View view) {

        BaseActivity activity = ((BaseActivity) view.getContext());
        Click mainClick = null;
        // The Click comes from the view itself or, failing that, from its first child; a view
        // matching neither is ignored.
        if (view instanceof Mapp.IDefine) {
            mainClick = ((Mapp.IDefine) view).getComponent().getClick();
        } else if (view instanceof ViewGroup && ((ViewGroup) view).getChildAt(0) instanceof Mapp.IDefine) {
            mainClick = ((Mapp.IDefine) ((ViewGroup) view).getChildAt(0)).getComponent().getClick();
        } else {
            return;
        }
        // 对function的自跳转进行登录判断
        if (mainClick.getType() == ClickType.FUNCTION && (mainClick.getTarget() == ClickTarget.BLANK || mainClick.getTarget() == ClickTarget.SELF)) {
            String funcId = mainClick.getFunId();
            // An empty function id means neither the login screen nor the listener runs.
            if (!TextUtils.isEmpty(funcId)) {
                MappManager mappManager = MappManager.getInstance(activity);
                Function func = mappManager.getFunction(mappId, funcId);
                SettingsManager settingsManager = SettingsManager.getInstance(activity);
                //if login
                if (func != null && func.getNeedLogin() && !settingsManager.isLogin() && !"login".equals(func.getFunctionid())) {
                    mappManager.showLogin(activity, false);
                    this.view = view;
                    activity.clickWithLogin = this;
                } else {
                    listener.onClick(view);
                }
            }
        } else {
            this.view = view;
            activity.clickWithLogin = this;
            mainClick.fire(view, null);
        }

    }
}
