package com.torberio.font.extended.campaign.ui.produce.activity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.Font;
import com.torberio.font.extended.campaign.config.CampaignConfig;
import com.torberio.font.extended.campaign.config.Style;
import com.torberio.font.extended.campaign.data.CampaignConstants;
import com.torberio.font.extended.campaign.view.CampaignImageCreator;

/**
 * The text drawn on one of the topic's template pictures, in the style the topic gives for it
 * (position, sizes, colour); a tap on the picture takes another style. Sending draws the picture
 * once more without the edit frame and returns that file (PATH_COMPAIGN_PREVIEW) as the post's
 * picture.
 */
public class CampaignGraphicProduceActivity extends CampaignProduceBaseActivity implements CampaignImageCreator.OnCreatedListener {

    protected CampaignImageCreator imageCreator;
    /** The picture the text is drawn on: a url or a local file. */
    protected String background;
    private boolean sending;
    private String nickname;

    @Override
    protected boolean hasPicture() {
        return true;
    }

    @Override
    protected boolean needsPicture() {
        return false;
    }

    @Override
    protected boolean hasText() {
        return true;
    }

    @Override
    protected boolean hasSizePicker() {
        return false;
    }

    @Override
    protected void initViews() {
        super.initViews();
        pictureHintTV.setText(R.string.campaign_produce_change_style);
        imageCreator = new CampaignImageCreator(this);
        imageCreator.setOnCreatedListener(this);
        applyStyle(campaignTopic.randomStyle());
    }

    protected void applyStyle(Style style) {
        CampaignConfig config = configOf(style);
        imageCreator.setCampaignConfig(config);
        try {
            onColorPicked(config.getTextColorInt());
        } catch (IllegalArgumentException ignored) {
        }
        background = backgroundOf(style);
        if (style != null && !TextUtils.isEmpty(style.text) && TextUtils.isEmpty(getText())) {
            textET.setText(style.text);
        }
        redraw();
    }

    /** The style's config, or a plain one (top left, black) when the topic gives none. */
    protected CampaignConfig configOf(Style style) {
        if (style != null && style.config != null) {
            return style.config;
        }
        return CampaignConfig.createBeanFrom("{\"x\":0.1,\"y\":0.1,\"bigTextSize\":48,\"smallTextSize\":32,"
                + "\"bigLineSpace\":16,\"smallLineSpace\":10}");
    }

    protected String backgroundOf(Style style) {
        return style != null && !TextUtils.isEmpty(style.image) ? style.image : campaignTopic.getPic();
    }

    @Override
    protected void onPictureClicked() {
        applyStyle(campaignTopic.randomStyle());
    }

    /** Draws the text on the background; with no text yet, shows the background alone. */
    protected void redraw() {
        if (TextUtils.isEmpty(background)) {
            return;
        }
        imageCreator.setUrl(background);
        imageCreator.setText(getText());
        if (TextUtils.isEmpty(getText())) {
            Glide.with(this).load(background).into(pictureIV);
        } else {
            imageCreator.reAssign();
        }
    }

    @Override
    protected void onTextEdited(String text) {
        if (imageCreator != null) {
            redraw();
        }
    }

    @Override
    public void onColorPicked(int color) {
        super.onColorPicked(color);
        imageCreator.setTextColor(color);
        redraw();
    }

    @Override
    public void onLocalFontPicked(Font font) {
        super.onLocalFontPicked(font);
        if (this.font == font) {
            imageCreator.setFont(font);
            redraw();
        }
    }

    @Override
    protected void publish(String text, String nickname) {
        if (TextUtils.isEmpty(background)) {
            // nothing to draw on: the text goes alone
            super.publish(text, nickname);
            return;
        }
        this.nickname = nickname;
        sending = true;
        imageCreator.hideEdit(true);
        redraw();
    }

    @Override
    public void onCreated(Drawable resource) {
        pictureHintTV.setVisibility(View.GONE);
        pictureIV.setImageDrawable(resource);
        if (sending && !isFinishing()) {
            sending = false;
            CampaignBean bean = new CampaignBean();
            fillBean(bean, getText(), nickname, CampaignConstants.PATH_COMPAIGN_PREVIEW);
            bean.setFontUUID(imageCreator.getFontUUId());
            finishWith("campaign_bean", bean);
        }
    }
}
