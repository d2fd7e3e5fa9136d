/*
 * Robolectric tests of the path from the main screen's campaign tab to the campaign home with the
 * server's topics, then to a topic's rules and its list. A second test swaps the seed data's
 * topics for just the first one and restores it afterwards, and a third checks that the rules
 * screen closes at once when opened without a topic. Each step reads the next started intent from
 * the application and builds the next screen from it.
 */
package com.torberio.font.extended.campaign;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.controller.CampaignController;
import com.torberio.font.extended.campaign.ui.list.activity.CampaignListActivityNew;
import com.torberio.font.extended.campaign.ui.rule.activity.CampaignRuleActivity;
import com.torberio.font.ui.activity.CampaignActivity;
import com.torberio.font.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main's campaign tab -> campaign home with the server's topics -> a topic's rules -> its list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CampaignTopicsTest {

    @Test
    public void topicsLoadAndOpenRulesThenList() {
        StandIn.online();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The campaign tab must load its tiles before position 1 is tapped; position 1 leads to
        // CampaignActivity.
        main.findViewById(R.id.rl_campaign).performClick();
        StandIn.run(500);
        RecyclerView tiles = (RecyclerView) main.findViewById(R.id.discover_recycerview);
        tiles.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toHome = next();
        assertEquals(CampaignActivity.class.getName(), toHome.getComponent().getClassName());

        Activity home = Robolectric.buildActivity(CampaignActivity.class, toHome).setup().get();
        StandIn.run(1500);
        List<String> texts = StandIn.texts(home.getWindow().getDecorView());
        System.out.println(texts);
        assertTrue(texts.toString(), texts.contains("Your words, your font"));
        assertTrue(texts.toString(), texts.contains("Polaroid"));
        assertTrue(texts.toString(), texts.contains("Campaign page"));

        RecyclerView topics = (RecyclerView) home.findViewById(R.id.recycerview);
        // Topic tile 1 opens its rules, and tapping the rules image starts the list and finishes
        // the rules screen.
        topics.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent toRule = next();
        assertEquals(CampaignRuleActivity.class.getName(), toRule.getComponent().getClassName());
        Activity rule = Robolectric.buildActivity(CampaignRuleActivity.class, toRule).setup().get();
        rule.findViewById(R.id.iv_campaign_rule).performClick();
        Intent toList = next();
        assertEquals(CampaignListActivityNew.class.getName(), toList.getComponent().getClassName());
        assertTrue(rule.isFinishing());
    }

    @Test
    public void aSingleTopicShows() throws Exception {
        StandIn.online();
        // StandIn.seed() is changed in place, so the finally block puts the full topic array back
        // and reloads. Otherwise later tests would see only one topic.
        JsonArray all = StandIn.seed().getAsJsonArray("topics");
        JsonArray one = new JsonArray();
        one.add(all.get(0));
        StandIn.seed().add("topics", one);
        try {
            CampaignController.getInstance().loadDataAsync();
            StandIn.run(800);
            Activity home = Robolectric.buildActivity(CampaignActivity.class).setup().get();
            StandIn.run(1500);
            assertTrue(StandIn.texts(home.getWindow().getDecorView()).contains("Your words, your font"));
        } finally {
            StandIn.seed().add("topics", all);
            CampaignController.getInstance().loadDataAsync();
            StandIn.run(800);
        }
    }

    @Test
    public void rulesOpenedWithoutATopicCloseAtOnce() {
        // An intent with no extras; the rules screen must be finishing right after setup.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), CampaignRuleActivity.class);
        Activity rule = Robolectric.buildActivity(CampaignRuleActivity.class, plain).setup().get();
        assertTrue(rule.isFinishing());
    }

    private static Intent next() {
        // Reads from the application's queue, so each call takes the next intent started by any
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
