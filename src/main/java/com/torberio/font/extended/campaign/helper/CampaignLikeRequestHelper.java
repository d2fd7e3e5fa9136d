/*
 * Keeps a post's like state in the bean and tells the server about it. sendLikeRequest sends
 * whatever flag the bean holds, so toggleLikeStatus must run first for the server to get the new
 * state.
 */
package com.torberio.font.extended.campaign.helper;

import com.torberio.font.base.AppInfo;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 向服务端发送点赞或取消点赞的辅助类
 */
public class CampaignLikeRequestHelper {

	/**
	 * 切换点赞状态
	 *
	 * @param campaignBean 需要进行切换点赞状态操作的Campaign pic/text
	 */
	public static void toggleLikeStatus(CampaignBean campaignBean) {
		// Changes only the bean and makes no network call. For example, liked with 10 likes
		// becomes not liked with 9.
		boolean isLiked = campaignBean.isLiked();
		int likeCount = campaignBean.getLikeCount();

		if (isLiked) {
			likeCount--;
		} else {
			likeCount++;
		}

		isLiked = !isLiked;

		campaignBean.setLikeCount(likeCount);
		campaignBean.setLiked(isLiked);
	}

	/**
	 * 发送点赞或取消点赞的请求
	 *
	 * @param campaignBean 需要进行切换点赞状态操作的Campaign pic/text
	 */
	public static void sendLikeRequest(CampaignBean campaignBean) {
		final String likeStatus = campaignBean.isLiked() ? "like" : "unlike";
		String url = String.format(CampaignUrlConstants.CAMPAIGN_LIKE,
		                           String.valueOf(campaignBean.getCampaignId()),
		                           likeStatus,
		                           AppInfo.getInstance().getDeviceId());
		// The reply and any error are ignored, so the bean stays toggled whatever the server does.
		OkHttpUtils.get().url(url).build().execute(new StringCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {

			}

			@Override
			public void onResponse(String response, int id) {

			}
		});
	}
}
