package com.torberio.font.extended.campaign.ui.produce.activity;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.config.CampaignConfig;
import com.torberio.font.extended.campaign.config.Style;
import com.torberio.font.extended.campaign.data.CampaignConstants;

/**
 * A polaroid: the text, at most POLAROID_MAX_LINES lines, drawn on the user's own picture in the
 * topic's style. The picture is needed; a tap on it picks another one.
 */
public class CampaignPolaroidProduceActivity extends CampaignGraphicProduceActivity {

    @Override
    protected boolean needsPicture() {
        return true;
    }

    @Override
    protected void initViews() {
        super.initViews();
        pictureHintTV.setText(R.string.campaign_produce_pick_picture);
    }

    @Override
    protected CampaignConfig configOf(Style style) {
        CampaignConfig config = super.configOf(style);
        config.setMaxLineNums(CampaignConstants.POLAROID_MAX_LINES);
        return config;
    }

    @Override
    protected String backgroundOf(Style style) {
        return picturePath;
    }

    @Override
    protected void onPictureClicked() {
        pickPicture();
    }

    @Override
    protected boolean onPicturePicked(String path) {
        if (!super.onPicturePicked(path)) {
            return false;
        }
        background = path;
        redraw();
        return true;
    }
}
