/*
 * Callback base: subclasses must implement onSuccess and onFailure, while onCached, onCompleted,
 * onStart and reLogin do nothing unless overridden.
 */
package com.telvanex.framework.domain.interactor;

public abstract class AbstractCallback<T> implements Interactor.Callback {

    public abstract void onSuccess(T req);

    public abstract void onFailure(T req);

    public void onCached(T req) {
    }

    public void onCompleted() {
    }

    public void onStart() {
    }

    public void reLogin() {
    }
}
