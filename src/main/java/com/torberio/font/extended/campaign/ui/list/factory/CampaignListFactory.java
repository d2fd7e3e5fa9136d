/*
 * Maps a topic's numeric type to the matching list fragment. It passes the topic and sort type as
 * arguments, which CampaignListBaseFragment reads back in onCreateView.
 */
package com.torberio.font.extended.campaign.ui.list.factory;

import android.os.Bundle;

import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignGraphicListFragment;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignListBaseFragment;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignPicTextListFragment;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignPolaroidListFragment;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignPurePicListFragment;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignPureTextListFragment;
import com.torberio.font.extended.campaign.ui.list.frament.CampaignVoteListFragment;

public class CampaignListFactory {
    public static CampaignListBaseFragment create(CampaignTopic campaignTopic, String sortType) {
        // A null topic yields null, and so does any type outside 1 to 6, because no case matches
        // and the fragment stays null.
        if (campaignTopic == null) {
            return null;
        }
        CampaignListBaseFragment campaignListBaseFragment = null;

        // Each case from 1 to 6 creates a different CampaignListBaseFragment subclass; for
        // example, type 3 gives CampaignVoteListFragment.
        switch (campaignTopic.getType()) {
            case 1:
                campaignListBaseFragment = new CampaignGraphicListFragment();
                break;
            case 2:
                campaignListBaseFragment = new CampaignPicTextListFragment();
                break;
            case 3:
                campaignListBaseFragment = new CampaignVoteListFragment();
                break;
            case 4:
                campaignListBaseFragment = new CampaignPurePicListFragment();
                break;
            case 5:
                campaignListBaseFragment = new CampaignPureTextListFragment();
                break;
            case 6:
                campaignListBaseFragment = new CampaignPolaroidListFragment();
                break;
        }
        if (campaignListBaseFragment != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("campaign_topic", campaignTopic);
            // The sort type goes under the key "campaign_type", the key the fragment reads it
            // from; arguments are set only when a fragment was created.
            bundle.putString("campaign_type", sortType);
            campaignListBaseFragment.setArguments(bundle);
        }
        return campaignListBaseFragment;
    }
}
