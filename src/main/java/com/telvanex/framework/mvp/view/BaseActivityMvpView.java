/*
 * Contract an activity-level view offers presenters: toasts, and showing or closing a progress
 * dialog.
 */
package com.telvanex.framework.mvp.view;

public interface BaseActivityMvpView extends MvpView{
    public void toast(String msg, int duration);

    public void showProgressDialog(String msg);

    public void showProgressDialog(String msg, boolean isInvisible);

    public void closeProgressDialog();
}
