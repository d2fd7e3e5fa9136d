package com.torberio.font.extended.campaign.ui.produce.activity;

/**
 * A text alone, in the picked font, colour and size.
 */
public class CampaignPureTextProduceActivity extends CampaignProduceBaseActivity {

    @Override
    protected boolean hasPicture() {
        return false;
    }

    @Override
    protected boolean hasText() {
        return true;
    }
}
