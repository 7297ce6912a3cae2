package com.telvanex.main.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.telvanex.core.log.LogHelper;
import com.telvanex.core.xmpp.IWeCoreService;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.main.WeApp;

/**
 * The app's long-running service, started by WeApp. It keeps a binding to WeCoreService, which
 * holds the XMPP connection, and hands out that binder to the rest of the app through
 * getService() (null until the binding is made). It also shows the app's toasts, from any thread.
 */
public class MainService extends Service {

    private static final String TAG = MainService.class.getSimpleName();

    private static volatile IWeCoreService sCoreService;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static Toast sToast;

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogHelper.d(TAG, "onServiceConnected ComponentName=" + name);
            sCoreService = IWeCoreService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogHelper.d(TAG, "onServiceDisconnected ComponentName=" + name);
            sCoreService = null;
            bindCoreService();
        }
    };

    /**
     * The XMPP service's binder, or null while it is not bound.
     */
    public static IWeCoreService getService() {
        return sCoreService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        bindCoreService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        unbindService(mConnection);
        sCoreService = null;
        super.onDestroy();
    }

    private void bindCoreService() {
        Intent intent = new Intent(this, WeCoreService.class);
        intent.setAction("com.telvanex.action.BIND");
        bindService(intent, mConnection, BIND_AUTO_CREATE);
    }

    public static void toast(int resId) {
        toast(WeApp.get().getString(resId));
    }

    /**
     * The string resource formatted with the given arguments.
     */
    public static void toast(int resId, Object... formatArgs) {
        toast(WeApp.get().getString(resId, formatArgs));
    }

    public static void toast(String text) {
        toast(text, Gravity.CENTER);
    }

    /**
     * Shows text at the given gravity; one toast is reused, so a new text replaces the one shown.
     */
    public static void toast(final String text, final int gravity) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sToast == null) {
                    sToast = Toast.makeText(WeApp.get(), text, Toast.LENGTH_LONG);
                } else {
                    sToast.setText(text);
                    sToast.setDuration(Toast.LENGTH_LONG);
                }
                sToast.setGravity(gravity, 0, 0);
                sToast.show();
            }
        });
    }
}
