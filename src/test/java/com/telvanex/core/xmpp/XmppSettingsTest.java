/*
 * Checks that saving XMPP settings does not put the password into shared preferences as it was
 * given, and that loading them into a fresh settings object still returns the same password.
 */
package com.telvanex.core.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XmppSettingsTest {

    @Test
    public void passwordKeptThroughDes() {
        Context context = RuntimeEnvironment.getApplication();
        new XmppSettings("alice@im.example", "s3cret pass", "im.example", 5222).save(context);

        // Reads the raw value straight from the preferences file, not through the settings class,
        // so the check sees what the save actually wrote.
        String stored = context.getSharedPreferences("xmpp_settings", Context.MODE_PRIVATE).getString("KEY_PWD", null);
        assertNotEquals("s3cret pass", stored);
        assertEquals("s3cret pass", new XmppSettings().load(context).getPassword());
    }
}
