/*
 * Drives a Device through the registration agreement from the login screen, then through the about
 * screen reached from the login settings, checking the version line and both agreement screens.
 * Each step taps or clicks, runs the host briefly, then checks the top activity or waits for a
 * string resource to be shown.
 */
package com.telvanex.main.settings;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telvanex.main.R;
import com.telvanex.main.account.Device;
import com.telvanex.main.activity.LoginSettingActivity;
import com.telvanex.main.activity.ProtocolActivity;
import com.telvanex.main.activity.RegisterProtocolActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The registration agreement, and the about screen (from the login settings) with the version and its two agreements. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private Device d;

    @Before
    public void setUp() throws Exception {
        d = new Device();
    }

    @After
    public void tearDown() throws Exception {
        d.stop();
    }

    @Test
    public void aboutAndAgreements() throws Exception {
        d.launch();
        d.tapText("注册");
        d.tapText("同意注册协议");
        assertTrue(d.host.top() instanceof RegisterProtocolActivity);
        d.awaitText(d.app.getString(R.string.txt_mobilereg_protocol_text));

        // The login settings screen is launched directly rather than reached by taps; the run that
        // follows lets the about screen start before its text is awaited.
        d.host.launch(new Intent(d.app, LoginSettingActivity.class)).findViewById(R.id.llAbout).performClick();
        d.host.run(100);
        // The expected line is built from the installed package's own versionName, so it matches
        // whatever version the build declares.
        String version = d.app.getPackageManager().getPackageInfo(d.app.getPackageName(), 0).versionName;
        d.awaitText(d.app.getString(R.string.app_name) + " Android V" + version);

        d.host.top().findViewById(R.id.tvServiceRules).performClick();
        d.host.run(100);
        assertTrue(d.host.top() instanceof ProtocolActivity);
        d.awaitText(d.app.getString(R.string.service_rules_content));
        assertTrue(d.host.texts().contains(d.app.getString(R.string.txt_service_rules)));
        // Going back makes the about screen the top activity again, so its tvStatement view can be
        // found there.
        d.host.back();
        d.host.run(100);
        d.host.top().findViewById(R.id.tvStatement).performClick();
        d.host.run(100);
        d.awaitText(d.app.getString(R.string.statement_content));
        assertTrue(d.host.texts().contains(d.app.getString(R.string.txt_privacy_statement)));
    }
}
