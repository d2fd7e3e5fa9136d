package com.torberio.font.extended.campaign.ui.produce.activity;

/**
 * A picture alone.
 */
public class CampaignPurePicProduceActivity extends CampaignProduceBaseActivity {

    @Override
    protected boolean hasPicture() {
        return true;
    }

    @Override
    protected boolean hasText() {
        return false;
    }
}
