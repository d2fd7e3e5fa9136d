/*
 * Hosts a two-tab pager for one campaign topic: tab 0 lists entries sorted as "new" and tab 1 as
 * "hot", each a fragment that CampaignListFactory builds from the topic's type. The topic comes
 * from saved state or the launching intent; without one, the screen closes. The floating button
 * asks the "new" fragment to open its produce screen, which that fragment starts from this
 * activity. The produced bean therefore comes back here in onActivityResult and goes to the
 * inherited upload method with the topic.
 */
package com.torberio.font.extended.campaign.ui.list.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.torberio.font.R;
import com.torberio.font.adapter.FragmentAdapter;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.ui.common.activity.CampaignSocialBaseActivity;
import com.torberio.font.extended.campaign.ui.list.factory.CampaignListFactory;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignListBaseFragment;
import com.torberio.module.tracker.XMTracker;

public class CampaignListActivityNew extends CampaignSocialBaseActivity implements View.OnClickListener {

    private TabLayout tabLayout;
    private ViewPager pager;
    private FloatingActionButton mFloatingActionButton;


    /**
     * 活动数据
     */
    private CampaignTopic campaignTopic;
    private String[] titles;


    /**
     * Kept as a field because the floating button always routes produce requests to the "new"
     * tab's fragment, never to the "hot" one.
     */
    private CampaignListBaseFragment newCampaignListFragmentNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_list_new);

        // Saved state is read first, but an intent extra, when present, overwrites it.
        if (savedInstanceState != null) {
            XMTracker.onEvent(this, "campaign_list_restore_instance", getClass().getSimpleName());
            campaignTopic = (CampaignTopic)savedInstanceState.getSerializable("campaign_topic");
        }

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("extra_campaign_topic")) {
            campaignTopic = (CampaignTopic)intent.getSerializableExtra("extra_campaign_topic");
        }

        // Without a topic no fragment can be built and no title set, so the activity finishes
        // before any view setup.
        if (campaignTopic == null) {
            finish();
            return;
        }

        findViews();
        initViewPager();
        setListeners();
        initView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        XMTracker.onEvent(this, "campaign_list_save_instance", getClass().getSimpleName());

        if (outState == null) {
            return ;
        }
        super.onSaveInstanceState(outState);
        outState.putSerializable("campaign_topic", campaignTopic);
    }

    private void findViews() {
        pager = (ViewPager) findViewById(R.id.pager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        mFloatingActionButton = (FloatingActionButton) findViewById(R.id.fab_produce);
    }

    private void initViewPager() {
        // Title order matches the fragment array below: "new" first, then "hot".
        titles = new String[]{getString(R.string.recomend_new),getString(R.string.recomend_hot)};
        CampaignListBaseFragment campaignListBaseFragment = CampaignListFactory.create(campaignTopic, "hot");
        newCampaignListFragmentNew = CampaignListFactory.create(campaignTopic, "new");

        Fragment[] fragments = {newCampaignListFragmentNew,campaignListBaseFragment};
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(),titles,fragments);
        pager.setAdapter(adapter);
        // With two pages and a limit of one, the other tab stays alive, so both fragments keep
        // their loaded lists while the user switches.
        pager.setOffscreenPageLimit(1);
        tabLayout.setupWithViewPager(pager);
    }

    protected void setListeners() {
        this.mFloatingActionButton.setOnClickListener(this);
    }

    private void initView() {
        setTitle(campaignTopic.getTitle());
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.fab_produce){
            // Logged-out users are sent to registration instead of the produce screen.
            if(AccountInfo.isLogin()){
                XMTracker.onEvent(this,"zh_campaign_go_edit",campaignTopic.getTitle());
                this.newCampaignListFragmentNew.goProduce();
            }else {
                AccountInfo.register(this, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return ;
        }
        // Code 1000 is the code the picture and text list fragments pass when they start their
        // produce screens through this activity; the returned CampaignBean is uploaded for the
        // current topic.
        if (requestCode == 1000
                && data != null && data.hasExtra("campaign_bean")) {
            CampaignBean campaignBean = (CampaignBean)data.getSerializableExtra("campaign_bean");
            upload(campaignTopic, campaignBean);
        }
        // Code 1001 carries a VoteBean instead; a result matches at most one of the two codes.
        if (requestCode == 1001
                && data != null && data.hasExtra("vote_bean")) {
            VoteBean voteBean = (VoteBean)data.getSerializableExtra("vote_bean");
            upload(campaignTopic, voteBean);
        }
    }
}
