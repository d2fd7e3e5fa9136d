/*
 * Announces a newly created post by broadcasting the action "has_new_post", with the bean under
 * "campaign_bean" or "vote_bean", so receivers tell the two post kinds apart by which extra is
 * present.
 */
package com.torberio.font.extended.campaign.helper;

import android.content.Context;
import android.content.Intent;

import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.VoteBean;

/**
 * Campaign广播相关辅助类
 */
public class CampaignBroadcastHelper {

	/**
	 * 创建帖子后发送广播
	 */
	public static void broadcastNewPost(Context context, CampaignBean campaignBean) {
		// A null context or bean sends nothing, and the caller gets no sign that the broadcast was
		// skipped.
		if (context != null && campaignBean != null) {
			Intent intent = new Intent("has_new_post");
			intent.putExtra("campaign_bean", campaignBean);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 创建帖子后发送广播
	 */
	public static void broadcastNewPost(Context context, VoteBean voteBean) {
		if (context != null && voteBean != null) {
			Intent intent = new Intent("has_new_post");
			intent.putExtra("vote_bean", voteBean);
			context.sendBroadcast(intent);
		}
	}
}
