package com.telvanex.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.telvanex.core.common.Utils;
import com.telvanex.core.manager.SettingsManager;
import com.telvanex.core.xmpp.WeCoreService;
import com.telvanex.main.service.MainService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The start: the stand-in server on this machine, then the app as Android starts it (README).
 * System properties: start.activity (default: the launcher), start.user and start.password (log in
 * through the LOGIN widget), start.millis (how long to run). Writes target/start/screen.png and
 * target/start/texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(null, Integer.getInteger("stub.http.port", 0), Integer.getInteger("stub.xmpp.port", 0));
        try {
            if (Boolean.getBoolean("start.log")) {
                org.robolectric.shadows.ShadowLog.stream = System.out;
            }
            WeApp app = (WeApp) RuntimeEnvironment.getApplication();
            SettingsManager settings = WeApp.getComponent().getSettings(); // the app's own default first
            settings.setValue("KEY_SERVER", server.baseUrl());
            settings.setValue("KEY_DEFAULT_SERVER", server.baseUrl());
            AndroidHost host = new AndroidHost(app, WeCoreService.class, MainService.class);
            String activity = System.getProperty("start.activity", "com.telvanex.main.activity.ContextCloudActivity");
            host.launch(new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(app, activity)));
            long millis = Long.getLong("start.millis", 8000);
            host.run(millis);
            ViewPager guide = (ViewPager) host.top().findViewById(R.id.vpGuide);
            if (guide != null) { // the first start shows the guide: page to its end and tap it, as a user does
                guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
                host.run(300);
                host.top().findViewById(R.id.imgStart).performClick();
                host.run(millis);
            }
            String user = System.getProperty("start.user");
            if (user != null) {
                Activity top = host.top();
                ((EditText) top.findViewById(Utils.generateId("account"))).setText(user);
                ((EditText) top.findViewById(Utils.generateId("pwd"))).setText(System.getProperty("start.password", ""));
                top.findViewById(Utils.generateId("login_button")).performClick();
                host.run(millis);
            }
            File dir = new File(System.getProperty("start.out", "target/start"));
            host.screenshot(new File(dir, "screen.png"));
            Files.write(new File(dir, "texts.txt").toPath(),
                    (host.top().getClass().getName() + "\n" + String.join("\n", host.texts()) + "\n").getBytes(StandardCharsets.UTF_8));
            System.out.println("screen: " + host.top().getClass().getName() + " " + host.texts());
        } finally {
            server.stop();
        }
    }
}
