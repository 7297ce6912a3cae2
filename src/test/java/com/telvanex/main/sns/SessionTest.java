package com.telvanex.main.sns;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A test of the SNS and people jobs: a new Session for each test, stopped after it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class SessionTest {
    protected Session s;

    @Before
    public void setUp() throws Exception {
        s = Session.start();
    }

    @After
    public void tearDown() throws Exception {
        s.stop();
    }
}
