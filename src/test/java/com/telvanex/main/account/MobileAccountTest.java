/*
 * Runs mobile registration and password reset from the login screen's 注册 and 忘记密码 links, then
 * checks what the app saved. Each flow asks for a code, types the code for the same number, and
 * submits with reg_button. Each test gets its own Device, created and launched in setUp and
 * stopped in tearDown.
 */
package com.telvanex.main.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvanex.main.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Registering with a mobile number and resetting a password, each with the code the
 * server sends by SMS (the stand-in prints it), from the login screen's links.
 */
@RunWith(RobolectricTestRunner.class)
public class MobileAccountTest {
    /**
     * Replaced before every test, so one test's taps and settings do not reach the next.
     */
    private Device d;

    @Before
    public void setUp() throws Exception {
        d = new Device();
        d.launch();
    }

    @After
    public void tearDown() throws Exception {
        // Runs after a failed assert too, because JUnit calls @After either way.
        d.stop();
    }

    @Test
    public void registerThenSignInWithTheNewNumber() throws Exception {
        d.tapText("注册");
        d.type("phonen_num", "13912345678");
        d.tap("reg_vercode_button");
        d.awaitToast(d.app.getString(R.string.txt_mobilereg_reget_success));
        // The code is read only after the success toast, which shows that the request at
        // reg_vercode_button was answered for this number.
        d.type("reg_vercode", d.smsCode("13912345678"));
        d.type("reg_name", "Erin Wang");
        d.type("reg_pwd", "erin1234");
        d.tap("reg_button");
        d.awaitText("通讯录"); // the app starts again at the login, which signs the new number in
        // A finished registration signs in as the mobile number itself, not as the name typed.
        assertEquals("13912345678", d.settings().getString("KEY_ACCOUNT"));
        assertTrue(d.settings().getBoolean("KEY_ISLOGIN"));
    }

    @Test
    public void registerNeedsAgreementAndTheRightCode() throws Exception {
        d.tapText("注册");
        // Seven digits are refused with errortip1 as soon as a code is asked for.
        d.type("phonen_num", "1391234");
        d.tap("reg_vercode_button");
        d.awaitToast(d.app.getString(R.string.txt_mobilereg_errortip1));
        d.type("phonen_num", "13912345678");
        d.type("reg_vercode", "123456");
        d.type("reg_name", "Erin Wang");
        d.type("reg_pwd", "erin1234");
        // The first tap of reg_check turns the agreement off, so register gets errortip2; the
        // second tap turns it back on, so the request goes on to the code check.
        d.tap("reg_check");
        d.tap("reg_button");
        d.awaitToast(d.app.getString(R.string.txt_mobilereg_errortip2));
        d.tap("reg_check");
        d.tap("reg_button");
        d.awaitToast("wrong code");
        // After the wrong-code answer the button can be used again.
        assertTrue(d.view("reg_button").isEnabled());
    }

    @Test
    public void resetPasswordThenSignInWithTheNewOne() throws Exception {
        d.tapText("忘记密码");
        d.type("phonen_num", "13900000002");
        d.tap("reg_vercode_button");
        d.awaitToast(d.app.getString(R.string.txt_mobilereg_reget_success));
        // The reset screen names its fields vercode and pwd, but it shares phonen_num and
        // reg_vercode_button with registration.
        d.type("vercode", d.smsCode("13900000002"));
        d.type("pwd", "bobNew99");
        d.tap("reg_button");
        d.awaitText("通讯录");
        assertEquals("13900000002", d.settings().getString("KEY_ACCOUNT"));
        assertEquals("0002", d.post("", "/interface/logincheck", "login_account", "bob@example.com", "password", "bob123")
                .getString("returncode"));
    }

    @Test
    public void resetForAnUnknownNumberSaysSoAndAllowsAnotherTry() throws Exception {
        d.tapText("忘记密码");
        d.type("phonen_num", "13700000000");
        d.tap("reg_vercode_button");
        d.awaitToast("unknown account");
        // After the refusal the code button is enabled again and shows its first label,
        // txt_mobilereg_getpwd, so another number can be tried.
        assertTrue(d.view("reg_vercode_button").isEnabled());
        assertEquals(d.app.getString(R.string.txt_mobilereg_getpwd), ((android.widget.TextView) d.view("reg_vercode_button")).getText().toString());
    }
}
