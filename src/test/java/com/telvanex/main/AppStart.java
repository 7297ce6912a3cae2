/*
 * Runs the app once under Robolectric against a StubServer and records what ends up on screen; it
 * asserts nothing. The two server settings are pointed at the StubServer before AndroidHost
 * launches the activity. Each step (launch, leaving the guide, the optional login) is then
 * followed by host.run for the same span, so the app's work and the server's answers can finish.
 * The top activity's class name, its texts and the latest toast go to texts.txt beside screen.png.
 * The server is stopped in a finally block whatever step fails.
 */
package com.telvanex.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/**
 * The start: the stand-in server on this machine, then the app as Android starts it (README).
 * System properties: start.activity (default: the launcher), start.user and start.password (log in
 * through the LOGIN widget), start.millis (how long each step runs), start.log=true (the app's log
 * on the console). Writes target/start/screen.png and target/start/texts.txt.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Integer.getInteger falls back to 0 when stub.http.port or stub.xmpp.port is unset; null
        // is the data file argument, which Device passes on from its constructor.
        StubServer server = StubServer.start(null, Integer.getInteger("stub.http.port", 0), Integer.getInteger("stub.xmpp.port", 0));
        try {
            if (Boolean.getBoolean("start.log")) {
                // ShadowLog sends android.util.Log calls to this stream, so the app's log reaches
                // the console only when -Dstart.log=true is given.
                ShadowLog.stream = System.out;
            }
            WeApp app = (WeApp) RuntimeEnvironment.getApplication();
            SettingsManager settings = WeApp.getComponent().getSettings(); // the app's own default first
            // Both keys are overwritten after getComponent has set the app's defaults, so
            // whichever of the two the app reads, it gets this server's base URL.
            settings.setValue("KEY_SERVER", server.baseUrl());
            settings.setValue("KEY_DEFAULT_SERVER", server.baseUrl());
            AndroidHost host = new AndroidHost(app, WeCoreService.class, MainService.class);
            String activity = System.getProperty("start.activity", "com.telvanex.main.activity.ContextCloudActivity");
            host.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(app, activity)));
            // Long.getLong gives 8000 ms when start.millis is unset; the same span is spent after
            // launch, after Back on the guide and after login, so one slow step needs a larger
            // value for all.
            long millis = Long.getLong("start.millis", 8000);
            host.run(millis);
            if (host.top().findViewById(R.id.vpGuide) != null) { // the first start's guide: the user closes it with Back
                host.back();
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
            // The dump is the top activity's class name, then one line per text from host.texts(),
            // then a toast line written only when ShadowToast has recorded a toast.
            String shown = host.top().getClass().getName() + "\n" + String.join("\n", host.texts()) + "\n"
                    + (ShadowToast.getLatestToast() != null ? "toast: " + ShadowToast.getTextOfLatestToast() + "\n" : "");
            Files.write(new File(dir, "texts.txt").toPath(), shown.getBytes(StandardCharsets.UTF_8));
            System.out.println("screen: " + shown);
        } finally {
            // Stopping in finally shuts the server down even when a step above throws.
            server.stop();
        }
    }
}
