/*
 * Opens CampaignPicTextProduceActivity for the current topic from the host activity with request
 * code 1000, so the result is handled there, not here; a detached fragment does nothing.
 */
package com.torberio.font.extended.campaign.ui.list.frament;

import android.content.Intent;

import com.torberio.font.extended.campaign.ui.produce.activity.CampaignPicTextProduceActivity;

public class CampaignPicTextListFragment extends CampaignPicOrTextBaseListFragment {

    @Override
    public void goProduce() {
        if (!isAdded()) {
            return ;
        }
        Intent intent = new Intent(getActivity(), CampaignPicTextProduceActivity.class);
        intent.putExtra("extra_campaign_topic", campaignTopic);
        getActivity().startActivityForResult(intent, 1000);
    }
}
