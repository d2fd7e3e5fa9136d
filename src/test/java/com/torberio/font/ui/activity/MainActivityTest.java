/*
 * Exercises MainActivity's bottom tabs, its back-key exit and its options menu. Tab clicks switch
 * fragments through the support FragmentManager, so the test idles the main looper before looking
 * the fragments up by tag. Menu visibility is checked on a RoboMenu filled by onCreateOptionsMenu.
 * Menu clicks go through the activity's shadow, so the item handler runs and the intent it starts
 * can be read.
 */
package com.torberio.font.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.Menu;

import com.torberio.font.R;
import com.torberio.font.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tabs and back; the menu pages. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void eachBottomTabShowsItsFragmentAlone() {
        StandIn.online();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tabs and tags pair by index: clicking tabs[i] must leave only the fragment tagged
        // tags[i] visible.
        int[] tabs = {R.id.rl_category, R.id.rl_campaign, R.id.rl_manage, R.id.rl_recommend};
        String[] tags = {"category_tab_tag", "discover_tab_tag", "wode_tab_tag", "font_tab_tag"};
        FragmentManager fm = main.getSupportFragmentManager();
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (String tag : tags) {
                Fragment f = fm.findFragmentByTag(tag);
                // For every tag, visible must equal "this is the clicked tab's tag"; a fragment
                // that was never added counts as not visible, and the tag is the failure message.
                assertEquals(tag, tag.equals(tags[i]), f != null && f.isVisible());
            }
        }
    }

    @Test
    public void backTwiceFinishesAfterAHint() {
        StandIn.online();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Only ACTION_DOWN is sent, so the activity is expected to react on key down.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再点一次退出", ShadowToast.getTextOfLatestToast());
        // The first press shows a hint toast and leaves the activity running.
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The second press comes right after the first with no looper time in between, and must
        // finish the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void musicOpensTheRingPageAndGamesStayHiddenWithAdsIgnored() {
        // the online config would show the games page, but this build ignores ads
        RuntimeEnvironment.getApplication().getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE)
                .edit().putString("menu_ad2_config", "{\"show\":true}").commit();
        // The preference is committed before setup(), so it is already present when the menu is
        // built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_music).isVisible());
        // The game item stays hidden even though menu_ad2_config says show is true.
        assertFalse(menu.findItem(R.id.action_game).isVisible());

        shadowOf(main).clickMenuItem(R.id.action_music);
        Intent ring = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), ring.getComponent().getClassName());
        // The started WebViewActivity carries the page URL under "url", the string "mp3" under the
        // key ".mp3", and the ads_ling string under "title".
        assertEquals("http://m.diyring.cc/friend/YOUR_FRIEND_ID", ring.getStringExtra("url"));
        assertEquals("mp3", ring.getStringExtra(".mp3"));
        assertEquals(main.getString(R.string.ads_ling), ring.getStringExtra("title"));
    }
}
