/*
 * Stand-in for the QQ SDK's com.tencent.tauth.IUiListener (QQ Connect SDK, no Maven artifact):
 * the callback of sign-in and user-info calls.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
