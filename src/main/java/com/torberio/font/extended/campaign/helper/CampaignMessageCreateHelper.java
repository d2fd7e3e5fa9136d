/*
 * Builds notification messages for the user's posts by comparing an earlier snapshot (origins)
 * with a fresh one (targets). The list methods pair beans that share a campaign id, and each pair
 * goes to the matching createCampaignMessage, which turns the change in comments and likes or
 * votes into a message. A pair gives no message when the counts show no net change or when
 * CampaignDataCenter does not know the post's topic. Message ids come from one static counter
 * shared by both message kinds.
 */
package com.torberio.font.extended.campaign.helper;

import android.content.Context;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignBaseMessage;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignPicOrTextMessage;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.CampaignVoteMessage;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建Campaign消息辅助类
 */
public class CampaignMessageCreateHelper {

	/**
	 * Starts at 1 and grows by one for each message built, of either kind. It restarts at 1
	 * whenever the class is loaded.
	 */
	private static int messageId = 1;

	public static List<CampaignBaseMessage> createCampaignPicOrTextMessage(Context context, List<CampaignBean> origins,
	                                                                       List<CampaignBean> targets) {
		// If either list is null the method returns null, not an empty list. Pairs that build no
		// message are skipped.
		if (origins == null || targets == null) {
			return null;
		}

		List<CampaignBaseMessage> results = new ArrayList<CampaignBaseMessage>();

		CampaignPicOrTextMessage campaignMessage;
		for (CampaignBean originPost : origins) {
			// Every origin is compared with every target, so a campaign id that appears twice on
			// one side gives one message for each matching pair.
			for (CampaignBean targetPost : targets) {
				if (originPost.getCampaignId() == targetPost.getCampaignId()) { // 找到对应的目标帖子
					campaignMessage = createCampaignMessage(context, originPost, targetPost);
					if (campaignMessage != null) {
						results.add(campaignMessage);
					}
				}
			}
		}
		return results;
	}

	public static List<CampaignBaseMessage> createCampaignVoteMessage(Context context, List<VoteBean> origins,
	                                                                  List<VoteBean> targets) {
		if (origins == null || targets == null) {
			return null;
		}

		List<CampaignBaseMessage> results = new ArrayList<CampaignBaseMessage>();

		CampaignVoteMessage campaignVoteMessage;
		for (VoteBean originPost : origins) {
			for (VoteBean targetPost : targets) {
				if (originPost.getCampaignId() == targetPost.getCampaignId()) {
					campaignVoteMessage = createCampaignMessage(context, originPost, targetPost);
					if (campaignVoteMessage != null) {
						results.add(campaignVoteMessage);
					}
				}
			}
		}
		return results;
	}

	/**
	 * 创建 CampaignMessage
	 */
	public static CampaignPicOrTextMessage createCampaignMessage(Context context, CampaignBean originPost,
	                                                             CampaignBean resultPost) {
		if (originPost == null || resultPost == null) {
			return null;
		}

		// Either difference can be negative. The check below uses their sum, so one new comment
		// plus one removed like (1 + -1 = 0) gives no message, while 3 new comments and no like
		// change give a message with 3 and 0.
		final int diffCommentNum = resultPost.getCommentNum() - originPost.getCommentNum();
		final int diffLikeNum = resultPost.getLikeCount() - originPost.getLikeCount();

		if (diffCommentNum + diffLikeNum == 0) { // 总的评论和点赞没变化 , 不需要构造消息
			return null;
		}

		// The topic must be known locally. Its title fills the title format, and the topic is
		// stored on the message.
		CampaignTopic campaignTopic = CampaignDataCenter.getInstance().getCampaignTopic(resultPost.getTopicId());
		if (campaignTopic == null) {
			return null;
		}

		CampaignPicOrTextMessage message = new CampaignPicOrTextMessage();
		message.setMessageId(messageId++);
		message.setMessageImageUrl(resultPost.getImageUrl());
		message.setMessageTitle(String.format(context.getString(R.string.campaign_message_title),
		                                      campaignTopic.getTitle()));
		message.setNewCommentNum(diffCommentNum);
		message.setNewLikeNum(diffLikeNum);
		// The message time is the post's creation time, not the time the change was found.
		message.setMessageTime(resultPost.getCreatedTime());
		message.setCampaignBean(resultPost);
		message.setIsRead(false);
		message.setCampaignTopic(campaignTopic);
		return message;
	}

	public static CampaignVoteMessage createCampaignMessage(Context context, VoteBean originPost, VoteBean resultPost) {
		if (originPost == null || resultPost == null) {
			return null;
		}

		final int diffCommentNum = resultPost.getCommentNum() - originPost.getCommentNum();
		// For votes the total vote count takes the place of likes. For example, 20 votes before
		// and 25 after reports 5 new likes.
		final int diffLikeNum = resultPost.getTotalVoteCount() - originPost.getTotalVoteCount();

		if (diffCommentNum + diffLikeNum == 0) { // 总的评论和点赞没变化 , 不需要构造消息
			return null;
		}

		// Same topic check and fields as the picture/text version, but the VoteBean is stored
		// instead of a CampaignBean.
		CampaignTopic campaignTopic = CampaignDataCenter.getInstance().getCampaignTopic(resultPost.getTopicId());
		if (campaignTopic == null) {
			return null;
		}

		CampaignVoteMessage message = new CampaignVoteMessage();
		message.setMessageId(messageId++);
		message.setMessageImageUrl(resultPost.getImageUrl());
		message.setMessageTitle(String.format(context.getString(R.string.campaign_message_title),
		                                      campaignTopic.getTitle()));
		message.setNewCommentNum(diffCommentNum);
		message.setNewLikeNum(diffLikeNum);
		message.setMessageTime(resultPost.getCreatedTime());
		message.setVoteBean(resultPost);
		message.setIsRead(false);
		message.setCampaignTopic(campaignTopic);
		return message;
	}
}
