package com.telvanex.main.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.framework.ActivityType;
import com.telvanex.framework.BaseActivity;
import com.telvanex.framework.manager.MappManager;
import com.telvanex.main.AndroidHost;
import com.telvanex.main.R;
import com.telvanex.main.WeApp;
import com.telvanex.main.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExploreApps {
    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out; StubServer server = StubServer.start(null, 0, 0);
        try {
            WeApp app = (WeApp) RuntimeEnvironment.getApplication();
            WeApp.getComponent().getSettings();
            SettingsManager.getInstance(app).setValue("KEY_SERVER", server.baseUrl()); SettingsManager.getInstance(app).setValue("KEY_DEFAULT_SERVER", server.baseUrl());
            AndroidHost host = new AndroidHost(app, WeCoreService.class, MainService.class);
            MappManager mm = MappManager.getInstance(app);
            mm.addMapp(app.getResources().getXml(R.xml.portaldefault1));
            Activity a = host.launch(fn("login"));
            host.run(1000);
            System.out.println("LOGIN texts " + host.texts());
            ((EditText) a.findViewById(Utils.generateId("account"))).setText("alice@example.com");
            ((EditText) a.findViewById(Utils.generateId("pwd"))).setText("alice123");
            a.findViewById(Utils.generateId("login_button")).performClick();
            long end = System.currentTimeMillis() + 15000;
            while (!SettingsManager.getInstance(app).getBoolean("KEY_ISLOGIN") && System.currentTimeMillis() < end) host.run(100);
            System.out.println("ISLOGIN " + SettingsManager.getInstance(app).getBoolean("KEY_ISLOGIN") + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()+ " texts " + host.texts());
            for (String f : System.getProperty("fns", "w_checkin").split(",")) {
                try {
                    host.launch(fn(f));
                    host.run(Long.getLong("wait", 3000));
                    System.out.println("FN " + f + " top=" + host.top().getClass().getSimpleName() + " texts " + host.texts());
                } catch (Throwable t) {
                    System.out.println("FN " + f + " FAILED");
                    t.printStackTrace(System.out);
                }
            }
        } finally {
            server.stop();
        }
    }

    static Intent fn(String f) {
        Bundle data = new Bundle();
        data.putString(MappManager.KEY_APPID, "portaldefault1");
        data.putString(MappManager.KEY_FUNID, f);
        return new Intent(RuntimeEnvironment.getApplication(), BaseActivity.class)
                .putExtra(BaseActivity.KEY_ACTIVITY_TYPE, ActivityType.FUNCTION.toString())
                .putExtra(MappManager.KEY_DATA, data);
    }
}
