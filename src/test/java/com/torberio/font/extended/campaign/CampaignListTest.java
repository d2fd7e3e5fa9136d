/*
 * Robolectric tests that drive the campaign list, detail and produce screens against an HTTP
 * server, checking both what the screens show and what the server's JSON listings then return.
 * Before each test, online() loads the topic list into topics, and open(id) uses it to start a
 * topic's list screen and hand back its "new" tab fragment. rows() and first() read the shown rows
 * and the first item of a server listing, so most tests compare the first data row on screen with
 * data[0] on the server. produce() stores newTab and toProduce for publish(), so publish() works
 * only after produce() in the same test. Server state builds up across tests, and addVotes()
 * pushes enough votes to make the vote topic span two pages.
 */
package com.torberio.font.extended.campaign;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.font.pull2refresh.PullToRefreshBase;
import com.torberio.font.pull2refresh.PullToRefreshListView;
import com.torberio.font.R;
import com.torberio.font.StandIn;
import com.torberio.font.base.AppInfo;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.extended.campaign.bean.BaseBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.data.UserInfo;
import com.torberio.font.extended.campaign.helper.CampaignTopicRequestHelper;
import com.torberio.font.extended.campaign.ui.list.activity.CampaignListActivityNew;
import com.torberio.font.extended.campaign.ui.detail.activity.CampaignPicOrTextDetailActivity;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignListBaseFragment;
import com.torberio.font.extended.campaign.ui.produce.activity.CampaignPicTextProduceActivity;
import com.torberio.font.extended.campaign.ui.produce.activity.CampaignPolaroidProduceActivity;
import com.torberio.font.extended.campaign.ui.produce.activity.CampaignVoteProduceActivity;
import com.torberio.font.extended.campaign.ui.register.RegisterActivity;
import com.torberio.font.extended.campaign.data.CampaignConstants;
import com.torberio.font.extended.campaign.view.CampaignImageCreator;
import com.torberio.font.ui.activity.LoginActivity;
import com.torberio.font.ui.activity.SplashActivity;
import com.torberio.font.utils.SPHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A topic's list pages by page number; like and vote reach the server's counts; comments (with the nickname register) in the detail;
 * a logged-in user's new post and vote go up and show first in the new tab;
 * views counted at the detail go to the server at the next start; sharing shows the award mask. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h3000dp")
public class CampaignListTest {
    /**
     * Prefix of the listing endpoints that first() reads. Callers append type, count, page, topic
     * and device parameters.
     */
    private static final String OL = "http://port1.fontapp.example/internal/";
    /**
     * Filled only by online()'s success callback and searched by open(). If the load fails, no
     * topic matches, nothing is started, and open() has no intent to build the list screen from.
     */
    private final List<CampaignTopic> topics = new ArrayList<>();

    @Before
    public void online() {
        StandIn.online();
        // Only a successful query adds to topics; start and failure are ignored, so a failed load
        // simply leaves the list empty.
        CampaignTopicRequestHelper.loadCampaignTopics(new CampaignTopicRequestHelper.QueryCampaignTopicsCallback() {
            public void onQueryStart() { }
            public void onQuerySuccess(List<CampaignTopic> list) { topics.addAll(list); }
            public void onQueryFailed() { }
        });
        // The tests rely on the callback having run by the time StandIn.run returns, since open()
        // reads topics straight afterwards.
        StandIn.run(800);
    }

    /** Opens topic id's list as CampaignTopic does and returns the new tab's fragment. */
    private CampaignListBaseFragment open(int id) {
        // Each topic with a matching id gets goToTopicList with a throwaway plain Activity as the
        // launcher. The intent it starts is then taken from the application's started-activity
        // queue.
        for (CampaignTopic t : topics) {
            if (t.getId() == id) {
                t.goToTopicList(Robolectric.buildActivity(android.app.Activity.class).setup().get());
            }
        }
        // Builds the list screen from the next started intent, which is the one goToTopicList just
        // queued.
        CampaignListActivityNew list = Robolectric.buildActivity(CampaignListActivityNew.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        StandIn.run(1500);
        // Only the fragment whose "campaign_type" argument equals "new" is returned. Other tabs
        // are skipped, and if no fragment matches the AssertionError below is thrown.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (f instanceof CampaignListBaseFragment && "new".equals(f.getArguments().getString("campaign_type"))) {
                return (CampaignListBaseFragment) f;
            }
        }
        throw new AssertionError("no new tab");
    }

    private static ListView rows(CampaignListBaseFragment f) {
        // Returns the inner ListView of the pull-to-refresh wrapper. Its adapter count includes
        // headers and footers, which is why callers subtract both to count data rows and take
        // child getHeaderViewsCount() as the first data row.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.lv_campaign_list)).getRefreshableView();
    }

    private static JSONObject first(String url) throws Exception {
        // Plain GET with no body. The whole response is read before parsing, and only element 0 of
        // the "data" array is returned, so an empty array makes getJSONObject(0) throw.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] b = new byte[8192];
            // read returns -1 at end of stream, which ends the loop. It cannot return 0 here
            // because the buffer is never empty.
            for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
        }
        return new JSONObject(out.toString("UTF-8")).getJSONArray("data").getJSONObject(0);
    }

    /** Posts 21 votes to the vote topic (id 2), more than one page. */
    private static void addVotes() throws Exception {
        // 21 is one more than the count=20 page size the list requests, so page 1 is never empty
        // after this.
        for (int i = 0; i < 21; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://port1.fontapp.example/cdndata/post/addvote.php").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("ac_id=2&device_id=pager&nickname=p&text=v" + i
                    + "&choices=%5B%7B%22name%22%3A%22a%22%7D%2C%7B%22name%22%3A%22b%22%7D%5D").getBytes("UTF-8"));
            // Each post must succeed; a non-200 stops the test before any screen is opened.
            assertEquals(200, c.getResponseCode());
        }
    }

    @Test
    public void votesPageByPageNumber() throws Exception {
        addVotes();
        CampaignListBaseFragment votes = open(2);
        // Page 0 holds exactly the page size of 20 data rows. Example: an adapter count of 21 with
        // one header and no footer gives 20.
        assertEquals(20, rows(votes).getAdapter().getCount() - rows(votes).getHeaderViewsCount() - rows(votes).getFooterViewsCount());
        // A bottom pull asks for the next page. At least 22 rows means page 1 added at least 2
        // rows to the first 20 instead of replacing them.
        votes.onRefresh(PullToRefreshBase.PullType.BOTTOM);
        StandIn.run(1000);
        assertTrue(rows(votes).getAdapter().getCount() - rows(votes).getHeaderViewsCount() - rows(votes).getFooterViewsCount() >= 22);
    }

    @Test
    public void pullUpAfterARefreshWithNothingNewShowsNoPostTwice() throws Exception {
        addVotes();
        CampaignListBaseFragment votes = open(2);
        // Next page, refresh from the top, then next page again. The refresh must not leave the
        // paging in a state where the second bottom pull re-appends posts that are already shown.
        for (PullToRefreshBase.PullType pull : new PullToRefreshBase.PullType[] {PullToRefreshBase.PullType.BOTTOM,
                PullToRefreshBase.PullType.TOP, PullToRefreshBase.PullType.BOTTOM}) {
            votes.onRefresh(pull);
            StandIn.run(1000);
        }
        ListAdapter shown = rows(votes).getAdapter();
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < shown.getCount(); i++) {
            // HashSet.add returns false for an id already seen, so any post listed twice fails
            // with its adapter position.
            assertTrue("shown twice: " + i, ids.add(((BaseBean) shown.getItem(i)).getCampaignId()));
        }
        // More than 20 distinct ids proves a second page is still shown after the refresh.
        assertTrue(ids.size() > 20);
    }

    @Test
    public void likeChangesTheServerCount() throws Exception {
        // Uses this device's id so that isLiked in the response reflects this device's like.
        String mine = OL + "getpost?type=new&count=20&page=0&ac_id=1&device_id=" + AppInfo.getInstance().getDeviceId();
        int before = first(mine).getInt("like_count");
        CampaignListBaseFragment posts = open(1);
        ListView rows = rows(posts);
        // The first data row on screen is expected to be the same post as data[0] of the server
        // listing.
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.rl_like).performClick();
        StandIn.run(800);
        assertEquals(before + 1, first(mine).getInt("like_count"));
        assertTrue(first(mine).getBoolean("isLiked"));
        // A second tap takes the like back, so the count returns to its value from before the
        // first tap.
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.rl_like).performClick();
        StandIn.run(800);
        assertEquals(before, first(mine).getInt("like_count"));
    }

    @Test
    public void voteChangesTheServerCount() throws Exception {
        String mine = OL + "getpolllist?type=new&count=20&page=0&device_id=" + AppInfo.getInstance().getDeviceId();
        JSONArray before = first(mine).getJSONArray("choices");
        CampaignListBaseFragment votes = open(2);
        ListView rows = rows(votes);
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        List<View> choices = new ArrayList<>();
        // collect() gathers the choice views in layout order, so the last one is the row's last
        // choice.
        collect(row, choices);
        choices.get(choices.size() - 1).performClick();
        StandIn.run(800);
        JSONObject after = first(mine);
        // Example: with 2 choices last is 1, so choices[1].count must go up by one and "choice"
        // must be 1.
        int last = before.length() - 1;
        assertEquals(before.getJSONObject(last).getInt("count") + 1, after.getJSONArray("choices").getJSONObject(last).getInt("count"));
        assertEquals(last, after.getInt("choice"));
    }

    @Test
    public void aVoteThatCannotReachTheServerIsTakenBackAndCanBeCastAgain() throws Exception {
        addVotes(); // a vote not yet cast from this device on top
        ListView rows = rows(open(2));
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        // The vote count text is read before the failed vote so it can be compared afterwards.
        String count = ((TextView) row.findViewById(R.id.tv_like)).getText().toString();
        List<View> choices = new ArrayList<>();
        collect(row, choices);
        // Goes offline only after the list has loaded, so just the vote request fails.
        StandIn.offline();
        choices.get(choices.size() - 1).performClick();
        StandIn.run(800);
        assertEquals(count, ((TextView) row.findViewById(R.id.tv_like)).getText().toString());
        // Collects the choice views afresh so the check looks at the views present after the
        // failure, not the ones gathered before the tap.
        choices.clear();
        collect(row, choices);
        // A click listener on the last choice means a vote can still be cast from this row.
        assertTrue(choices.get(choices.size() - 1).hasOnClickListeners());
    }

    @Test
    public void commentAfterNicknameRegisterShowsAndAFilteredWordIsRefused() throws Exception {
        // Clears the nickname in both UserInfo and SPHelper, so sending a comment must pass
        // through the register screen.
        UserInfo.setNickname(null, null);
        SPHelper.getInstance().put(SPHelper.SpKey.NICKNAME, "");
        // The device id does not matter here, since comment_num counts comments from every device.
        String mine = OL + "getpost?type=new&count=20&page=0&ac_id=1&device_id=x";
        int before = first(mine).getInt("comment_num");
        ListView rows = rows(open(1));
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.rl_comment).performClick();
        Activity detail = Robolectric.buildActivity(CampaignPicOrTextDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        StandIn.run(800);
        EditText input = (EditText) detail.findViewById(R.id.et_comment);
        // The first entry of the filtered-word array makes the text refused. No register screen is
        // started, which shows the check runs before the nickname check.
        input.setText("so " + detail.getResources().getStringArray(R.array.campaign_filter_words)[0]);
        detail.findViewById(R.id.btn_send).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
        input.setText("Lovely letters");
        detail.findViewById(R.id.btn_send).performClick();
        // Clean text with no nickname starts RegisterActivity for a result. The returned record is
        // kept so its intent can be passed back to the detail screen.
        ShadowActivity.IntentForResult toRegister = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(RegisterActivity.class.getName(), toRegister.intent.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();
        ((EditText) register.findViewById(R.id.et_input_nickname)).setText("Commenter");
        // Confirming the nickname finishes the register screen. Its result code and intent are
        // then fed to the detail screen, which sends the waiting comment.
        register.findViewById(R.id.btn_ok).performClick();
        StandIn.run(800);
        assertTrue(register.isFinishing());
        shadowOf(detail).receiveResult(toRegister.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        StandIn.run(1500);
        // Collects the texts of the whole detail window, so both the comment and its author's name
        // must be shown somewhere in it.
        List<String> texts = StandIn.texts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Lovely letters") && texts.contains("Commenter"));
        // The header counts the new comment. Example: a before value of 5 must show "Comments
        // (6)".
        assertTrue(texts.toString(), texts.contains("Comments (" + (before + 1) + ")"));
        assertEquals(before + 1, first(mine).getInt("comment_num"));
        // The nickname entered at register is also stored under SPHelper's NICKNAME key.
        assertEquals("Commenter", SPHelper.getInstance().get(SPHelper.SpKey.NICKNAME, null));
    }

    @Test
    public void aCommentThatCannotBeSentLeavesSendUsable() throws Exception {
        // With a nickname already set, sending skips the register step.
        UserInfo.setNickname("Commenter", null);
        ListView rows = rows(open(1));
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.rl_comment).performClick();
        Activity detail = Robolectric.buildActivity(CampaignPicOrTextDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        StandIn.run(800);
        // Goes offline only after the detail screen has loaded, so just the send fails.
        StandIn.offline();
        ((EditText) detail.findViewById(R.id.et_comment)).setText("Lovely letters");
        detail.findViewById(R.id.btn_send).performClick();
        StandIn.run(1500);
        // After the failed send, the button must be enabled again so the user can retry.
        assertTrue(detail.findViewById(R.id.btn_send).isEnabled());
    }

    /** Logs in (LoginActivity, QQ), opens topic id's list, taps fab_produce and fills in the text; publish() sends it. */
    private <T extends Activity> T produce(int id, Class<T> screen, String text) {
        // Logs in first so the produce screens get a logged-in account. Then it stores newTab and
        // toProduce for publish().
        Robolectric.buildActivity(LoginActivity.class).setup().get().findViewById(R.id.ll_login_qq).performClick();
        StandIn.run(800);
        newTab = open(id);
        newTab.getActivity().findViewById(R.id.fab_produce).performClick();
        // This intent is passed back with the result in publish(), as a real return to the list
        // screen would do.
        toProduce = shadowOf(newTab.getActivity()).getNextStartedActivityForResult().intent;
        T produce = Robolectric.buildActivity(screen, toProduce).setup().get();
        ((EditText) produce.findViewById(R.id.et_text)).setText(text);
        return produce;
    }

    /**
     * Shared state between produce() and publish(), set only by produce().
     */
    private CampaignListBaseFragment newTab;
    private Intent toProduce;

    private List<String> publish(Activity produce) {
        // clickMenuItem returns true only if the screen handled the send item.
        assertTrue(shadowOf(produce).clickMenuItem(R.id.menu_produce_send));
        StandIn.run(1000); // a drawn picture is made before the screen returns
        // Delivers the produce screen's result code and intent to the list screen, which then
        // shows the new post. The texts come from the first data row only.
        shadowOf(newTab.getActivity()).receiveResult(toProduce, shadowOf(produce).getResultCode(), shadowOf(produce).getResultIntent());
        StandIn.run(2000);
        ListView rows = rows(newTab);
        return StandIn.texts(rows.getChildAt(rows.getHeaderViewsCount()));
    }

    @Test
    public void newPicTextPostShowsFirstInTheNewTab() throws Exception {
        Activity produce = pick(produce(1, CampaignPicTextProduceActivity.class, "Fresh words"));
        assertTrue(publish(produce).contains("Fresh words"));
        JSONObject top = first(OL + "getpost?type=new&count=20&page=0&ac_id=1&device_id=x");
        assertEquals("Fresh words", top.getString("text"));
        // 400 is the width of the picture pick() supplies, so the server keeps the chosen
        // picture's size.
        assertEquals(400, top.getInt("image_width"));
    }

    /** Taps the picture and picks a 400x320 one from the phone. */
    private static Activity pick(Activity produce) throws Exception {
        produce.findViewById(R.id.fl_picture).performClick();
        File png = new File(produce.getCacheDir(), "pic.png");
        ImageIO.write(new BufferedImage(400, 320, BufferedImage.TYPE_INT_RGB), "png", png);
        // The result answers the intent that the picture tap started, taken from the produce
        // screen's queue.
        shadowOf(produce).receiveResult(shadowOf(produce).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("SELECTED_PHOTOS", new ArrayList<>(Collections.singletonList(png.getPath()))));
        return produce;
    }

    @Test
    public void newPolaroidPostShowsFirstInTheNewTab() throws Exception {
        Activity produce = pick(produce(4, CampaignPolaroidProduceActivity.class, "Summer words"));
        // A polaroid row is checked for the logged-in user's nickname rather than the post text.
        assertTrue(publish(produce).contains(AccountInfo.getUserInfo().getNickname()));
        JSONObject top = first(OL + "getpost?type=new&count=20&page=0&ac_id=4&device_id=x");
        assertEquals("Summer words", top.getString("text"));
        assertEquals(CampaignImageCreator.IMAGE_WIDTH, top.getInt("image_width")); // the text drawn on the picture
    }

    @Test
    public void newVoteShowsFirstInTheNewTab() throws Exception {
        Activity produce = produce(2, CampaignVoteProduceActivity.class, "Which one?");
        // Fills the first two choice rows. The server must keep their order, so choices[0] is
        // "Serif".
        ViewGroup choices = (ViewGroup) produce.findViewById(R.id.ll_choices);
        ((EditText) choices.getChildAt(0).findViewById(R.id.et_choice)).setText("Serif");
        ((EditText) choices.getChildAt(1).findViewById(R.id.et_choice)).setText("Sans");
        List<String> texts = publish(produce);
        assertTrue(texts.toString(), texts.contains("Which one?") && texts.contains("Sans"));
        JSONObject top = first(OL + "getpolllist?type=new&count=20&page=0&device_id=x");
        assertEquals("Which one?", top.getString("text"));
        assertEquals("Serif", top.getJSONArray("choices").getJSONObject(0).getString("name"));
    }

    @Test
    public void detailViewsAreSentAtTheNextStart() throws Exception {
        String mine = OL + "getpost?type=new&count=20&page=0&ac_id=1&device_id=x";
        // browse_num is read before the detail screens are opened so the expected rise can be
        // computed.
        int before = first(mine).getInt("browse_num");
        ListView rows = rows(open(1));
        // Opens the detail screen twice; each build takes the intent that tap started. Two opens
        // are expected to add 2 at the next start.
        for (int i = 0; i < 2; i++) {
            rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.rl_comment).performClick();
            Robolectric.buildActivity(CampaignPicOrTextDetailActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            StandIn.run(300);
        }
        // Starting the splash screen is what sends the views that were counted. Afterwards the
        // count is before + 2 and the cache file at BROWSE_CACHE_PATH no longer exists.
        Robolectric.buildActivity(SplashActivity.class).setup();
        StandIn.run(800);
        assertEquals(before + 2, first(mine).getInt("browse_num"));
        assertFalse(new File(CampaignConstants.BROWSE_CACHE_PATH).exists());
    }

    @Test
    public void shareShowsTheAwardMaskUntilTapped() {
        ListView rows = rows(open(1));
        rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.rl_comment).performClick();
        Activity detail = Robolectric.buildActivity(CampaignPicOrTextDetailActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Sharing starts a chooser and shows the mask at the same time. A tap on the mask hides it
        // with GONE, not INVISIBLE.
        detail.findViewById(R.id.tv_detail_share).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        View mask = detail.findViewById(R.id.mask);
        assertEquals(View.VISIBLE, mask.getVisibility());
        mask.performClick();
        assertEquals(View.GONE, mask.getVisibility());
    }

    /**
     * Depth-first walk that adds a view with id rl_choice and then still visits its children, so
     * out keeps layout order.
     */
    private static void collect(View v, List<View> out) {
        if (v.getId() == R.id.rl_choice) out.add(v);
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) collect(((android.view.ViewGroup) v).getChildAt(i), out);
        }
    }
}
