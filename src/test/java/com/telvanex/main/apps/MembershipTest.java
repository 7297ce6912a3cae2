package com.telvanex.main.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvanex.core.manager.ConstManager;

import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.Test;

/**
 * Job 41: membership. A trial user's member page offers to open a membership; the open-member page
 * takes the payment only with the agreement accepted; the payment service (a stand-in that never
 * takes money) answers unpaid, so the user stays a trial user and no membership is granted.
 */
public class MembershipTest extends SessionTest {

    @Test
    public void unpaidOrderGrantsNoMembership() throws Exception {
        s = Session.signIn("alice@example.com", "alice123");
        // the merchant's Alipay settings, which the built app registers from its resources
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        ConstManager consts = ConstManager.getInstance(s.app);
        consts.addConst("PARTNER", "2088000000000000");
        consts.addConst("SELLER", "pay@example.com");
        consts.addConst("RSA_PRIVATE", Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPrivate().getEncoded()));

        s.openFromWorkbench("我的会员");
        s.assertShows("体验版用户");
        assertFalse(s.host.texts().contains("会员有效"));
        s.tap("开通会员");
        assertTrue(s.until(() -> s.host.texts().contains("基础版")));

        // the agreement must be accepted before a grade can be bought
        s.view("reg_check").performClick();
        assertFalse(s.view("open_member_basis").isEnabled());
        s.view("reg_check").performClick();
        assertTrue(s.view("open_member_basis").isEnabled());

        s.tap("基础版");
        assertTrue(s.toasted("Alipay is not available"));
        s.assertShows("基础版"); // back on the open-member page
        assertEquals("体验版用户", consts.getConst("MEMBER_GRADE"));
        for (Intent sent : shadowOf(s.app).getBroadcastIntents()) {
            assertFalse("payment reported", "com.telvanex.action.ACTION_PAY_SUCCESS".equals(sent.getAction()));
        }
        s.openFromWorkbench("我的会员");
        s.assertShows("开通会员");
        assertFalse(s.host.texts().contains("会员有效"));
    }
}
