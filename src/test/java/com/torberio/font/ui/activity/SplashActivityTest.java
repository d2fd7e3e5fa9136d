/*
 * Drives the app from SplashActivity into MainActivity under Robolectric and checks the font tab
 * it reaches, once with StandIn online and once offline. next writes a stored version code and
 * runs the splash through its one-second wait. It then returns the intent the splash started, and
 * fontTab builds MainActivity from that intent and returns its visible font tab. Each test sets
 * StandIn online or offline before calling next, so the splash and the tab's first requests both
 * see that state.
 */
package com.torberio.font.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.ui.fragment.FontFragment;
import com.torberio.font.ui.fragment.OnlineFontFragment;
import com.torberio.font.utils.SPHelper;
import com.torberio.font.utils.XMSpKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Starts the splash, lets its 1 s pass and returns the activity it started. */
    private static Intent next(int storedVersion) {
        // The version code is written before the activity is built, so it is already in place when
        // the splash's lifecycle runs; the two tests store 405 and 0.
        SPHelper.getInstance().put(XMSpKey.VERSION_CODE, storedVersion);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Delayed work on Robolectric's paused main looper runs only when the looper is idled, so
        // idling one second fires the splash's wait; after that the splash must be finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        // getNextStartedActivity consumes the recorded intent, so the caller gets it once and a
        // second call would return the next one or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Fragment fontTab(Intent main) {
        // Fails before the intent is used to build MainActivity if the splash led to any other
        // screen.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        FragmentActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Gives the tab's first loads time to complete, because the callers read the loaded grid
        // or lists right after this returns.
        StandIn.run(3000);
        Fragment tab = activity.getSupportFragmentManager().findFragmentByTag("font_tab_tag");
        // Both conditions are checked together: the tab must be a FontFragment and currently
        // shown.
        assertTrue(tab instanceof FontFragment && tab.isVisible());
        return tab;
    }

    @Test
    public void startReachesMainWithTheServersRecommendations() {
        StandIn.online();
        View page = fontTab(next(405)).getView();
        // banner_4 comes only from the server (the bundled fallback has banner_1 and banner_2)
        GridView grid = (GridView) page.findViewById(R.id.recommend_gv4);
        // The grid is only checked for its contents once it is visible; its adapter must hold
        // exactly the two server banners, in this order.
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Sans again", ((RecommendFont) grid.getAdapter().getItem(0)).getBannerName());
        assertEquals("Help", ((RecommendFont) grid.getAdapter().getItem(1)).getBannerName());
    }

    @Test
    public void offlineSkipsToMainWhereTheFontListRetriesOnceOnline() {
        StandIn.offline();
        Fragment newest = null;
        // The tab's child fragments are scanned and the first OnlineFontFragment is kept as the
        // newest list; the null check skips every later match.
        for (Fragment f : fontTab(next(0)).getChildFragmentManager().getFragments()) {
            if (f instanceof OnlineFontFragment && newest == null) {
                newest = f;
            }
        }
        // The retry button's id comes from com.xmlib's resources, not the app's R.
        View retry = newest.getView().findViewById(com.xmlib.R.id.btn_load);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The network is switched back on before the click, so the retry's request can succeed.
        StandIn.online();
        retry.performClick();
        StandIn.run(2000);
        // A finished reload hides the button as INVISIBLE, not GONE, and the list must then hold
        // more than one row.
        assertEquals(View.INVISIBLE, retry.getVisibility());
        assertTrue(((ListView) newest.getView().findViewById(R.id.list)).getAdapter().getCount() > 1);
    }
}
