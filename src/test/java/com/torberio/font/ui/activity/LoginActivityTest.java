/*
 * Builds LoginActivity with NEEDACTIVITYRESULT set, taps the ll_login_sina button, polls until the
 * activity finishes, then reads the result code and the nickname extra from its shadow.
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /** A caller that asks for the result (campaign sign-up) gets the server's nickname back; Weibo path. */
    @Test
    public void weiboLoginForResultHandsBackTheNickname() {
        StandIn.online();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra(AccountInfo.NEEDACTIVITYRESULT, true)).setup().get();
        login.findViewById(R.id.ll_login_sina).performClick();
        // Polls in StandIn.run(100) steps, at most 100 of them, and stops as soon as the activity
        // is finishing; the assertion after the loop catches the case where all steps ran out.
        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            StandIn.run(100);
        }
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        String nick = shadowOf(login).getResultIntent().getStringExtra(AccountInfo.NICKNAME_RESULTCODE);
        // The nickname comes from the server, so only a non-empty value is required.
        assertTrue(nick.length() > 0);
    }
}
