/*
 * Message about a picture or text campaign post that wraps its CampaignBean and turns the new
 * comment and like counts into one of four resource strings.
 */
package com.torberio.font.extended.campaign.bean;

import android.content.Context;

import com.torberio.font.R;

public class CampaignPicOrTextMessage extends CampaignBaseMessage {

    private CampaignBean campaignBean = null;

    public CampaignPicOrTextMessage() {
        super();
    }

    public CampaignBean getCampaignBean() {
        return campaignBean;
    }

    public void setCampaignBean(CampaignBean campaignBean) {
        this.campaignBean = campaignBean;
    }

    @Override
    public String getMessage(Context context) {
        if (getCommentNum() > 0 && getNewLikeNum() > 0) {
            return String.format(context.getString(R.string.campaign_msg_comment_like_num), getCommentNum(), getNewLikeNum());
        } else if (getCommentNum() > 0) {
            return String.format(context.getString(R.string.campaign_msg_comment_num), getCommentNum());
        } else if (getNewLikeNum() > 0) {
            return String.format(context.getString(R.string.campaign_msg_like_num), getNewLikeNum());
        } else {
            return context.getString(R.string.campaign_msg_empty);
        }
    }
}
