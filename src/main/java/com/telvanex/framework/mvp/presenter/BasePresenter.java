/*
 * Presenter behind an activity. click routes a submit or business event to the matching interactor
 * and fires it, and upload sends a picked file through either the avatar interactor or the generic
 * upload interactor. Constructor arguments are set first; the @Inject fields submitInteractor,
 * settings and mainThread are filled only afterwards, so the constructor must not use them. Both
 * upload interactors report to one UploadCallback built with this presenter.
 */
package com.telvanex.framework.mvp.presenter;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.telvanex.core.manager.SettingsManager;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.data.entity.DsParam;
import com.telvanex.framework.data.executor.MainThread;
import com.telvanex.framework.domain.interactor.AuthGetDsInteractor;
import com.telvanex.framework.domain.interactor.ModifyAvatarInteractor;
import com.telvanex.framework.domain.interactor.SubmitDsInteractor;
import com.telvanex.framework.domain.interactor.UploadInteractor;
import com.telvanex.framework.mapp.Click;
import com.telvanex.framework.mapp.ClickType;
import com.telvanex.framework.mapp.event.BusinessEvent;
import com.telvanex.framework.mapp.event.IEvent;
import com.telvanex.framework.mapp.event.SubmitEvent;
import com.telvanex.framework.mvp.view.BaseActivityMvpView;

import java.io.File;

import javax.inject.Inject;

public class BasePresenter extends Presenter<BaseActivityMvpView> {

    @Inject
    MainThread mainThread;


    AuthGetDsInteractor authGetDsInteractor;
    ModifyAvatarInteractor modifyAvatarInteractor;
    UploadInteractor uploadInteractor;
    BaseActivity activity;

    @Inject
    SettingsManager settings;
    @Inject
    SubmitDsInteractor submitInteractor;

    View v;

    /**
     * Overwritten by upload from the click before each request, so they hold values for the latest
     * upload only.
     */
    boolean isCutEnable;
    String tag;


    @Inject
    public BasePresenter(Activity activity, AuthGetDsInteractor authGetDsInteractor, ModifyAvatarInteractor modifyAvatarInteractor, UploadInteractor uploadInteractor) {
        // Throws ClassCastException unless the injected Activity is a BaseActivity.
        this.activity = (BaseActivity) activity;
        this.authGetDsInteractor = authGetDsInteractor;
        this.modifyAvatarInteractor = modifyAvatarInteractor;
        // uploadCallback is a field initializer, which Java runs before this body, so it is
        // non-null here.
        this.modifyAvatarInteractor.setCallback(uploadCallback);
        this.uploadInteractor = uploadInteractor;
        this.uploadInteractor.setCallback(uploadCallback);
    }

    public void click(ClickType clickType, IEvent iEvent) {
        // SUBMIT gets the shared submitInteractor; BUSINESS gets the activity and
        // authGetDsInteractor. The event must be of the matching class or the cast throws, other
        // types do nothing, and a null clickType throws NullPointerException.
        switch (clickType) {
            case SUBMIT:
                SubmitEvent submitEvent = (SubmitEvent) iEvent;
                submitEvent.setInteractor(submitInteractor);
                submitEvent.fire();
                break;
            case BUSINESS:
                BusinessEvent event = (BusinessEvent) iEvent;
                event.setActivity(activity);
                event.setInteractor(authGetDsInteractor);
                event.fire();
                break;
            default:
                break;
        }
    }

    public void upload(Uri uri, Click click, View v) {
        this.v = v;
        // The file comes from the Uri's path; a Uri without a path gives null, and new File(null)
        // throws NullPointerException.
        File file = new File(uri.getPath());
        isCutEnable = click.isImagePick;
        tag = click.flag;
        // Only the function id NATIVE_MODIFY_HEADER goes to the avatar interactor; any other id,
        // null included, takes the generic upload.
        if ("NATIVE_MODIFY_HEADER".equals(click.getFunId()))
            modifyAvatarInteractor.execute(new DsParam.Factory(file, click, v));
        else
            uploadInteractor.execute(new DsParam.Factory(file, click, v));
    }

    UploadInteractor.Callback uploadCallback = new UploadCallback(this);
}
