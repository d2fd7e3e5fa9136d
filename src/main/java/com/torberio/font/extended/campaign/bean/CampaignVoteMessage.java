/*
 * Builds the summary text for a vote notification from the comment count and new-like count
 * inherited from CampaignBaseMessage.
 */
package com.torberio.font.extended.campaign.bean;

import android.content.Context;

import com.torberio.font.R;

public class CampaignVoteMessage extends CampaignBaseMessage {

	private VoteBean voteBean;

	public VoteBean getVoteBean() {
		return voteBean;
	}

	public void setVoteBean(VoteBean voteBean) {
		this.voteBean = voteBean;
	}

	/**
	 * Uses the combined template when both counts are positive, else the template for whichever
	 * count is positive, else the empty message. For example, 3 comments and 0 likes format the
	 * comment template with 3.
	 */
	@Override
	public String getMessage(Context context) {
		if (getCommentNum() > 0 && getNewLikeNum() > 0) {
			return String.format(context.getString(R.string.campaign_msg_comment_like_num),
					getCommentNum(), getNewLikeNum());
		} else if (getCommentNum() > 0) {
			return String.format(context.getString(R.string.campaign_msg_comment_num),
					getCommentNum());
		} else if (getNewLikeNum() > 0) {
			return String.format(context.getString(R.string.campaign_msg_vote_num),
					getNewLikeNum());
		} else {
			return context.getString(R.string.campaign_msg_empty);
		}
	}
}
