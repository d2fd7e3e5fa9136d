/*
 * Robolectric tests of a logged-in user's own campaign content. Setup logs in, puts one post and
 * one vote from this device on the server directly over HTTP, and then loads the campaign data.
 * The tests check the unread badge on the main screen after someone else comments, the personal
 * centre's my-posts and my-votes screens, and leaving my votes while a next-page load is still
 * pending. post() is shared by setup and tests both to send forms and to query listings.
 */
package com.torberio.font.extended.campaign;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.base.AppInfo;
import com.torberio.font.controller.CampaignController;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.extended.campaign.ui.home.fragment.CampaignMineFragment;
import com.torberio.font.pull2refresh.PullToRefreshBase;
import com.torberio.font.ui.activity.LoginActivity;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.ui.activity.TopicsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in user's post and vote on the server; the unread badge on Main; my posts and my votes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CampaignMineTest {
    /**
     * Writes the form string as the request body, reads the whole response and parses it as one
     * JSON object. Callers pass an empty form for queries, which are still sent as POSTs.
     */
    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return new JSONObject(out.toString("UTF-8"));
    }

    /** Logs in through LoginActivity (QQ), puts a post and a vote of this device on the server, loads the campaign data as the splash does. */
    @Before
    public void myPostAndVoteOnline() throws Exception {
        StandIn.online();
        // Logs in through the login screen's tap, so AccountInfo holds the user id and signature
        // needed below.
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ll_login_qq).performClick();
        StandIn.run(3000);
        // Appended to both forms so the post and the vote belong to this device under the nickname
        // "Me".
        String me = "&device_id=" + AppInfo.getInstance().getDeviceId() + "&nickname=Me";
        // Adding a post needs the logged-in uid and signature from AccountInfo.
        post("http://api.fontapp.example/user/post/add", "uid=" + AccountInfo.getUserId() + "&signature="
                + AccountInfo.getSignature() + "&ac_id=1&text=My+post" + me);
        post("http://port1.fontapp.example/cdndata/post/addvote.php", "ac_id=2&text=My+vote" + me
                + "&choices=%5B%7B%22name%22%3A%22a%22%7D%2C%7B%22name%22%3A%22b%22%7D%5D");
        // Reloads the campaign data the way the splash does, so the new post and vote are known
        // locally before any test runs.
        CampaignController.getInstance().loadDataAsync();
        StandIn.run(1000);
    }

    @Test
    public void aNewCommentOnMyPostRaisesTheBadge() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View badge = main.findViewById(R.id.iv_campaign_message_indicator);
        // The badge is checked as hidden before the comment is added, so the later VISIBLE comes
        // from the new comment.
        assertEquals(View.GONE, badge.getVisibility());
        // the oldest of my posts: the one the first load of this process copied to the phone
        JSONArray mine = post("http://port1.fontapp.example/internal/queryPosts.php?count=100&page=0&device_id="
                + AppInfo.getInstance().getDeviceId(), "").getJSONArray("data");
        // Takes the last of up to 100 entries on page 0 and adds a comment from another device. An
        // errorCode of 0 is required before going on.
        assertEquals(0, post("http://port1.fontapp.example/internal/addComment.php", "device_id=someone&type=2&parent_id=0&content=Nice&ac_post_id="
                + mine.getJSONObject(mine.length() - 1).getInt("id")).getInt("errorCode"));
        // A fresh data load must pick up the new comment and show the badge.
        CampaignController.getInstance().loadDataAsync();
        StandIn.run(1500);
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void myPostsAndMyVotesFromThePersonalCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opens the personal centre first; the my-posts and my-votes entries are tapped from it.
        main.findViewById(R.id.rl_manage).performClick();
        StandIn.run(300);
        main.findViewById(R.id.tv_pc_topic).performClick();
        // Each tap starts TopicsActivity. texts() builds it from that intent and returns every
        // text it shows.
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).contains("My post"));
        main.findViewById(R.id.tv_pc_vote).performClick();
        assertTrue(texts(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).contains("My vote"));
    }

    @Test
    public void leavingMyVotesBeforeAnEmptyNextPageArrivesDoesNotCrash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rl_manage).performClick();
        StandIn.run(300);
        main.findViewById(R.id.tv_pc_vote).performClick();
        // Keeps the controller so the screen's lifecycle can be driven to destroy.
        ActivityController<TopicsActivity> votes = Robolectric.buildActivity(TopicsActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        StandIn.run(1000);
        assertTrue(StandIn.texts(votes.get().getWindow().getDecorView()).contains("My vote"));

        // The fragment is found by the tag "exercise". A bottom pull starts a next-page load, and
        // the screen is destroyed before that load is allowed to finish.
        CampaignMineFragment mine = (CampaignMineFragment) votes.get().getSupportFragmentManager().findFragmentByTag("exercise");
        mine.onRefresh(PullToRefreshBase.PullType.BOTTOM);
        votes.pause().stop().destroy();
        StandIn.run(1000);
        // The fragment is no longer added, and the late reply must arrive without throwing.
        assertFalse(mine.isAdded());
    }

    private static List<String> texts(Intent toTopics) {
        // Fails early if the tap started some other screen.
        assertEquals(TopicsActivity.class.getName(), toTopics.getComponent().getClassName());
        Activity topics = Robolectric.buildActivity(TopicsActivity.class, toTopics).setup().get();
        StandIn.run(1000);
        return StandIn.texts(topics.getWindow().getDecorView());
    }
}
