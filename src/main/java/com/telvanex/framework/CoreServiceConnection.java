/*
 * Links BaseActivity to the core service. On connect it wraps the binder as IWeCoreService in the
 * activity's coreService field and calls the activity's onServiceConnected hook. On disconnect it
 * logs and calls bindCoreService again.
 */
package com.telvanex.framework;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.xmpp.IWeCoreService;

final class CoreServiceConnection implements ServiceConnection {
    final BaseActivity activity;

    CoreServiceConnection(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    public final void onServiceConnected(
            ComponentName name,
            IBinder binder) {
        LogHelper.d(BaseActivity.TAG, new StringBuilder()
                .append("onServiceConnected ComponentName=")
                .append(name).toString());
        // The field is set before the hook runs, so overrides of onServiceConnected can use
        // getCoreService.
        this.activity.coreService = IWeCoreService.Stub.asInterface(binder);
        this.activity.onServiceConnected();
    }

    public final void onServiceDisconnected(
            ComponentName name) {
        LogHelper.d(BaseActivity.TAG, new StringBuilder()
                .append("onServiceDisconnected ComponentName=")
                .append(name).toString());
        // Rebinding creates a new connection and replaces serviceConnection. coreService keeps the
        // old proxy until the new connection arrives.
        this.activity.bindCoreService();
    }
}
