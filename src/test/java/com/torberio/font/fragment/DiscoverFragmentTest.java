/*
 * Drives the discover tab of MainActivity under Robolectric. Each test opens the tab by clicking
 * the campaign entry, then takes its RecyclerView of tiles and clicks tiles by adapter position
 * through tap. Tiles 0 and 2 must start FontWebViewActivity with a url extra, and tile 3 must
 * start CampaignListActivityNew carrying a vote CampaignTopic. The second test starts offline, so
 * the vote tile has no topics and only toasts; after going online, the topics must load and the
 * tile must open the list. Each test sets the tiles field before it calls tap.
 */
package com.torberio.font.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.ui.list.activity.CampaignListActivityNew;
import com.torberio.font.ui.activity.FontWebViewActivity;
import com.torberio.font.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The discover tab's tiles (the campaign tile is in CampaignTopicsTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class DiscoverFragmentTest {

    private RecyclerView tiles;

    /**
     * Clicks the tile at the given adapter position and returns the next activity the application
     * started, or null if none was started. The position must have a laid-out view holder:
     * otherwise findViewHolderForAdapterPosition returns null and the click throws.
     */
    private Intent tap(int position) {
        tiles.findViewHolderForAdapterPosition(position).itemView.performClick();
        StandIn.run(100);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void tilesOpenTheNovelSiteTheGamesAndTheVoteTopic() {
        StandIn.online();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_campaign).performClick();
        StandIn.run(1500);
        tiles = (RecyclerView) main.findViewById(R.id.discover_recycerview);

        Intent novel = tap(0);
        assertEquals(FontWebViewActivity.class.getName(), novel.getComponent().getClassName());
        assertEquals("http://m.kkyd.cn/index.html?channelCode=K907202", novel.getStringExtra("url"));
        Intent games = tap(2);
        assertEquals(FontWebViewActivity.class.getName(), games.getComponent().getClassName());
        assertEquals("http://www.v1h5.com/cps/04/index.shtml", games.getStringExtra("url"));

        Intent vote = tap(3);
        assertEquals(CampaignListActivityNew.class.getName(), vote.getComponent().getClassName());
        CampaignTopic topic = (CampaignTopic) vote.getSerializableExtra(CampaignTopic.EXTRA_CAMPAIGN_TOPIC);
        assertEquals(CampaignTopic.TYPE_VOTE, topic.getType());
        assertEquals("Which face do you like?", topic.getTitle());
    }

    @Test
    public void voteTileWithoutTopicsSaysSoAndLoadsThemAgain() {
        StandIn.offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_campaign).performClick();
        StandIn.run(500);
        tiles = (RecyclerView) main.findViewById(R.id.discover_recycerview);

        assertNull(tap(3));
        assertEquals(main.getString(R.string.discover_failed_tips), ShadowToast.getTextOfLatestToast());
        StandIn.online();
        // Going online is not enough on its own: this tap still opens nothing, and only after
        // StandIn.run(1500) does the tile find its topics and start the campaign list.
        assertNull(tap(3));
        StandIn.run(1500);
        assertEquals(CampaignListActivityNew.class.getName(), tap(3).getComponent().getClassName());
    }
}
