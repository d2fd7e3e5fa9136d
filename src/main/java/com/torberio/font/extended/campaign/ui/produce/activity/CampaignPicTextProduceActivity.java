package com.torberio.font.extended.campaign.ui.produce.activity;

/**
 * A picture with a text under it, in the picked font, colour and size.
 */
public class CampaignPicTextProduceActivity extends CampaignProduceBaseActivity {

    @Override
    protected boolean hasPicture() {
        return true;
    }

    @Override
    protected boolean hasText() {
        return true;
    }
}
