/*
 * Logs in through LoginActivity's QQ button against StandIn, changes the stored user locally, and
 * checks that syscUserInfo brings back the server's values. It also checks that a changed
 * signature ends the login. settle waits on both the main looper and OkHttp's dispatcher, so each
 * sync request and its delivery are finished before the asserts run.
 */
package com.torberio.font.data;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.proxy.DBProxy;
import com.torberio.font.ui.activity.LoginActivity;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** DataCenter.syscUserInfo (run by the splash and after a login): the server's user replaces the stored one. */
@RunWith(RobolectricTestRunner.class)
public class DataCenterUserSyncTest {

    /** Until the app's requests are answered and delivered. */
    private static void settle() {
        // Stops after three 100 ms rounds in a row with no running OkHttp call, or after 100
        // rounds, about 10 s. One quiet round is not enough, because a reply delivered on the
        // looper can start the next call.
        for (int i = 0, idle = 0; i < 100 && idle < 3; i++) {
            StandIn.run(100);
            idle = OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0 ? idle + 1 : 0;
        }
    }

    @Test
    public void syncRestoresTheServersUserAndLogsOutARejectedSignature() {
        StandIn.online();
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ll_login_qq).performClick();
        settle();
        UserObject user = AccountInfo.getUserInfo();
        String nick = user.getNickname();
        int scores = user.getScores();
        user.setNickname("local");
        // Scores are raised 99 above the server's value so that a restore shows.
        user.setScores(scores + 99);
        DBProxy.update(user);
        DataCenter.get().syscUserInfo();
        settle();
        assertEquals(nick, AccountInfo.getUserNick());
        assertEquals(scores, AccountInfo.getScores());

        user = AccountInfo.getUserInfo();
        // With this signature the sync must log the user out.
        user.setSignature("stale");
        DBProxy.update(user);
        DataCenter.get().syscUserInfo();
        settle();
        assertFalse(AccountInfo.isLogin());
    }
}
