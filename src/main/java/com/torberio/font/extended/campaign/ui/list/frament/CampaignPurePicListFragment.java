/*
 * Opens the pure-picture produce screen for the current campaign topic. The topic is passed as an
 * extra, and the screen is started through the host activity with request code 1000.
 */
package com.torberio.font.extended.campaign.ui.list.frament;

import android.content.Intent;

import com.torberio.font.extended.campaign.ui.produce.activity.CampaignPurePicProduceActivity;

public class CampaignPurePicListFragment extends CampaignPicOrTextBaseListFragment {

    public CampaignPurePicListFragment() {
    }

    @Override
    public void goProduce() {
        // A detached fragment has no activity to start from, so the launch is skipped.
        if (!isAdded()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CampaignPurePicProduceActivity.class);
        intent.putExtra("extra_campaign_topic", campaignTopic);
        getActivity().startActivityForResult(intent, 1000);
    }

}
