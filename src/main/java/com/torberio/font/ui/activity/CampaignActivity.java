/*
 * Shows the campaign home as two tabs, all topics and the message list, in a ViewPager tied to a
 * TabLayout. onCreate opens the messages tab when CampaignController reports unread messages.
 * onResume asks the controller to reload asynchronously, but only once the refresh interval has
 * passed since the last reload.
 */
package com.torberio.font.ui.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.torberio.font.R;
import com.torberio.font.adapter.FragmentAdapter;
import com.torberio.font.controller.CampaignController;
import com.torberio.font.extended.campaign.data.CampaignConstants;
import com.torberio.font.extended.campaign.ui.home.fragment.CampaignMessageFragment;
import com.torberio.font.extended.campaign.ui.home.fragment.CampaignTopicFragment;
import com.torberio.font.ui.base.BaseActivity;

/**
 * Campaign home: the topics in one tab and the messages about my posts in the other. The
 * campaign data (topics, my posts, messages) is reloaded when it is older than
 * CAMPAIGN_HOME_REFRESH_DURATION.
 */
public class CampaignActivity extends BaseActivity {

    /**
     * Static, so the interval is counted across every instance of this screen in the process. It
     * starts at 0, so the first resume always reloads.
     */
    private static long lastRefreshTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.campaign_home_title);
        setContentView(R.layout.activity_campaign);

        // Titles and fragments pair by index: tab 0 is topics and tab 1 is messages, which is why
        // setCurrentItem(1) selects messages.
        String[] titles = {getString(R.string.campaign_tab_topics), getString(R.string.campaign_tab_messages)};
        Fragment[] fragments = {CampaignTopicFragment.newInstance(CampaignTopicFragment.Type.ALL),
                new CampaignMessageFragment()};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentAdapter(getSupportFragmentManager(), titles, fragments));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Messages first when there is something unread.
        if (CampaignController.getInstance().hasUnReadCampaignMessages()) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        long now = System.currentTimeMillis();
        if (now - lastRefreshTime > CampaignConstants.CAMPAIGN_HOME_REFRESH_DURATION) {
            // The time is stamped before the load starts, so a load that fails still waits a full
            // interval before the next try.
            lastRefreshTime = now;
            CampaignController.getInstance().loadDataAsync();
        }
    }
}
