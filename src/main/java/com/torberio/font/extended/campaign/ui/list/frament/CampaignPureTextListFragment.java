/*
 * Opens the pure-text produce screen for the current campaign topic. The topic is passed as an
 * extra, and the screen is started through the host activity with request code 1000.
 */
package com.torberio.font.extended.campaign.ui.list.frament;

import android.content.Intent;

import com.torberio.font.extended.campaign.ui.produce.activity.CampaignPureTextProduceActivity;

public class CampaignPureTextListFragment extends CampaignPicOrTextBaseListFragment {

    public CampaignPureTextListFragment() {
    }

    @Override
    public void goProduce() {
        // A detached fragment has no activity to start from, so the launch is skipped.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CampaignPureTextProduceActivity.class);
        intent.putExtra("extra_campaign_topic", campaignTopic);
        getActivity().startActivityForResult(intent, 1000);
    }

}
