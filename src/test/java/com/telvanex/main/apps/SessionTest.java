package com.telvanex.main.apps;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A test of the app against the stand-in server: the session it opens is closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SessionTest {
    Session s;

    @After
    public void tearDown() throws Exception {
        if (s != null) {
            s.close();
        }
    }
}
