package com.torberio.font.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.Menu;

import com.torberio.font.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W12: Main's menu pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void musicOpensTheRingPageAndGamesStayHiddenWithAdsIgnored() {
        // the online config would show the games page, but this build ignores ads
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
                .edit().putString("menu_ad2_config", "{\"show\":true}").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_music).isVisible());
        assertFalse(menu.findItem(R.id.action_game).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_music);
        Intent ring = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ring.getComponent().getClassName());
        assertEquals("http://m.diyring.cc/friend/YOUR_FRIEND_ID", ring.getStringExtra("url"));
        assertEquals("mp3", ring.getStringExtra(".mp3"));
        assertEquals(main.getString(R.string.ads_ling), ring.getStringExtra("title"));
    }
}
