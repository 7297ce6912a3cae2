package com.telvanex.framework.mvp.view;

/**
 * Marker interface for views in the MVP pattern.
 */
public interface MvpView {

}
