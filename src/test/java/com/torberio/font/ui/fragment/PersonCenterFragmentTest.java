/*
 * Checks the personal centre page of MainActivity under Robolectric: logging in, the daily
 * check-in and the mall pages it opens. Before each test, personalCentre clears the saved account,
 * builds MainActivity and opens the page, so every test starts signed out. settle waits on
 * OkHttp's dispatcher, header collects the texts under fl_main, and mallPath taps an entry and
 * returns the path that the resulting DuiBaActivity loaded.
 */
package com.torberio.font.ui.fragment;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.proxy.SystemProxy;
import com.torberio.font.ui.activity.DuiBaActivity;
import com.torberio.font.ui.activity.LoginActivity;
import com.torberio.font.ui.activity.MainActivity;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonCenterFragmentTest {

    /**
     * The controller is kept rather than only the activity, so tests can pause, resume or destroy
     * it.
     */
    private ActivityController<MainActivity> main;

    /** A phone with no signed-in user; the "mine" tab of the bottom bar is open. */
    @Before
    public void personalCentre() {
        StandIn.online();
        // The account is cleared before the activity is built, so the page first shows a
        // signed-out user.
        SystemProxy.clearAccountData();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // rl_manage opens the page from the bottom bar, and 300 ms let that switch settle.
        main.get().findViewById(R.id.rl_manage).performClick();
        StandIn.run(300);
    }

    /** Until the app's requests (login, the user sync that follows, check-in) are answered and delivered. */
    private static void settle() {
        // idle counts consecutive quiet steps and drops back to 0 on any busy step, so a request
        // chained after a quiet step extends the wait; the loop gives up after 100 steps, about
        // ten seconds.
        for (int i = 0, idle = 0; i < 100 && idle < 3; i++) {
            StandIn.run(100);
            idle = OkHttpUtils.getInstance().getOkHttpClient().dispatcher().runningCallsCount() == 0 ? idle + 1 : 0;
        }
    }

    private List<String> header() {
        return StandIn.texts(main.get().findViewById(R.id.fl_main));
    }

    @Test
    public void qqLoginShowsTheServersUserAndCheckInAddsThreeOnce() {
        // Tapping the user name while signed out starts LoginActivity, which is then built from
        // the recorded intent.
        main.get().findViewById(R.id.tv_pc_username).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        login.findViewById(R.id.ll_login_qq).performClick();
        settle();
        // The login screen must close itself once its requests have been answered.
        assertTrue(login.isFinishing());
        // Pausing and resuming gives the page a chance to refresh from the stored account before
        // its header is read.
        main.pause().resume();
        UserObject user = AccountInfo.getUserInfo();
        assertTrue(user.getUid().length() > 0 && user.getSignature().length() > 0);
        int scores = user.getScores();
        // The header must show the server's nickname, the score with its unit and the
        // not-yet-signed-in label.
        assertTrue(header().containsAll(Arrays.asList(user.getNickname(), scores + "积分",
                main.get().getString(R.string.pc_no_sian))));

        View sign = main.get().findViewById(R.id.tv_pc_sign);
        sign.performClick();
        settle();
        assertEquals("+3积分", ShadowToast.getTextOfLatestToast());
        // The header, the toast and AccountInfo must all agree on the score plus 3.
        assertTrue(header().containsAll(Arrays.asList((scores + 3) + "积分", main.get().getString(R.string.pc_has_sian))));
        assertEquals(scores + 3, AccountInfo.getScores());

        sign.performClick();
        settle();
        // A second tap on the same day is refused and the stored score stays at the score plus 3.
        assertEquals("already signed in today", ShadowToast.getTextOfLatestToast());
        assertEquals(scores + 3, AccountInfo.getScores());

        // The mall link carries the signed-in user's uid.
        assertEquals("/api/duiba/autoLogin?uid=" + user.getUid(), mallPath(R.id.tv_pc_reward));
    }

    @Test
    public void checkInAnsweredAfterTheScreenClosedStillAddsTheScore() {
        // A LoginActivity built without an intent logs in through ll_login_sina; afterwards only
        // the stored account matters.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ll_login_sina).performClick();
        settle();
        int scores = AccountInfo.getScores();

        main.get().findViewById(R.id.tv_pc_sign).performClick();
        // The activity is destroyed while the check-in request is still running, and the answer
        // must still show its toast and update AccountInfo.
        main.pause().stop().destroy();
        settle();
        assertEquals("+3积分", ShadowToast.getTextOfLatestToast());
        assertEquals(scores + 3, AccountInfo.getScores());
    }

    /** The mall's records page, with no signed-in user: "not_login" stands for the uid. */
    @Test
    public void rewardRecordsLoadTheMallPageItIsGiven() {
        assertEquals("/api/duiba/autoLogin?uid=not_login&dbredirect=record", mallPath(R.id.tv_pc_records));
    }

    /** Taps the entry, opens the DuiBaActivity it starts and returns the path its web view loaded. */
    private String mallPath(int entry) {
        main.get().findViewById(entry).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        DuiBaActivity duiba = Robolectric.buildActivity(DuiBaActivity.class, page).setup().get();
        String url = shadowOf((WebView) duiba.findViewById(R.id.webview_tip)).getLastLoadedUrl();
        // The page must load exactly the URL passed in its url extra.
        assertEquals(page.getStringExtra("url"), url);
        // Only the part from /api/ on is returned, so the assertions do not depend on the host.
        return url.substring(url.indexOf("/api/"));
    }
}
