/*
 * Contract for notifying a binding by its id.
 */
package com.telvanex.framework.mapp.data;

/**
 * 绑定
 */
public interface IBinder {

    String TYPE_UPDATE = "update";

    void notifyBinder(String bid);

}
