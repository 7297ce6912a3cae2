/*
 * Action that reports whether it succeeded or failed through an OnResponseListener.
 */
package com.telvanex.main.listener;

public interface Command {

    void execute(OnResponseListener listener);

}
