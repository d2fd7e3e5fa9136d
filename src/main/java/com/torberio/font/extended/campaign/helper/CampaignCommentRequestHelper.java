/*
 * Talks to the comment endpoints. loadComments fetches one page and reports through
 * QueryCommentsCallback. sendComment posts a new comment from an AsyncTask: it calls onSendStart
 * first, then onSendSuccess or onSendFailed with the same comment object.
 */
package com.torberio.font.extended.campaign.helper;

import android.os.AsyncTask;

import com.torberio.font.base.AppInfo;
import com.torberio.font.extended.campaign.bean.CampaignComment;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取Campaign评论的辅助类
 */
public class CampaignCommentRequestHelper {

	/**
	 * Campaign评论请求回调接口
	 */
	public interface QueryCommentsCallback {
		/**
		 * 评论请求成功
		 *
		 * @param commentsList Campaign评论列表
		 */
		void onQuerySuccess(List<CampaignComment> commentsList);

		/**
		 * 评论请求失败
		 */
		void onQueryFailed();
	}

	/**
	 * 发送评论时的回调接口
	 */
	public interface SendCommentCallback {
		void onSendStart();

		void onSendSuccess(CampaignComment comment);

		void onSendFailed(CampaignComment comment);
	}

	/**
	 * 请求评论，offset，count
	 */
	public static void loadComments(int offset, int count, final QueryCommentsCallback queryCommentsCallback) {

		// CAMPAIGN_QUERY_COMMENTS is a format string that takes offset and then count.
		String url = String.format(CampaignUrlConstants.CAMPAIGN_QUERY_COMMENTS, offset, count);

		OkHttpUtils.post().url(url).build().execute(new StringCallback() {

			@Override
			public void onError(Call call, Exception e, int id) {
				if (queryCommentsCallback != null) {
					queryCommentsCallback.onQueryFailed();
				}
			}

			@Override
			public void onResponse(String response, int id) {
				// onQuerySuccess is called even when errorCode is not 0 or the reply fails to
				// parse. The list is null in those cases, so callers must treat null as a failed
				// or empty page.
				List<CampaignComment> commentsList = null;
				try {
					JSONObject resultObject = new JSONObject(response);
					// -1 is the fallback for a missing errorCode, so only an explicit 0 counts as
					// success.
					int errorCode = resultObject.optInt("errorCode", -1);
					if (0 == errorCode) {
						JSONArray dataArray = resultObject.optJSONArray("data");
						commentsList = CampaignComment.createListFrom(dataArray);
					}
				} catch (Exception e) { // 解析异常
					e.printStackTrace();
				}

				if (queryCommentsCallback != null) {
					queryCommentsCallback.onQuerySuccess(commentsList);
				}
			}
		});
	}

	/**
	 * 发送评论
	 */
	public static void sendComment(final CampaignComment campaignComment,
	                               final SendCommentCallback sendCommentCallback) {
		new AsyncTask<Void, Void, String>() {

			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before doInBackground, so onSendStart comes
				// before any network activity.
				super.onPreExecute();
				if (sendCommentCallback != null) {
					sendCommentCallback.onSendStart();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				// 构造参数
				Map<String, String> paramsMap = new HashMap<String, String>();
				// Every value goes out as a string form field; the ids and the type are sent as
				// decimal text.
				paramsMap.put("device_id", AppInfo.getInstance().getDeviceId());
				paramsMap.put("type", String.valueOf(campaignComment.getCommentType()));
				paramsMap.put("parent_id", String.valueOf(campaignComment.getCommentParentId()));
				paramsMap.put("content", campaignComment.getCommentContent());
				paramsMap.put("ac_post_id", String.valueOf(campaignComment.getCampaignId()));

				// 发送请求
				try {
					PostFormBuilder postBuilder = OkHttpUtils.post().url(CampaignUrlConstants.CAMPAIGN_SEND_COMMENT);
					// A synchronous execute is acceptable because doInBackground runs off the UI
					// thread. Both timeouts are 5000 ms.
					Response response = postBuilder.params(paramsMap)
					                               .build()
					                               .connTimeOut(5000L)
					                               .readTimeOut(5000L)
					                               .execute();
					if (response != null && response.isSuccessful()) {
						ResponseBody body = response.body();
						// string() reads the whole body and closes it. The other branch closes the
						// body explicitly so the connection is released.
						return body.string();
					} else if (response != null) {
						response.body().close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

				// A network error or a non-2xx reply yields an empty string. Parsing it fails in
				// onPostExecute, so onSendFailed fires.
				return "";
			}

			@Override
			protected void onPostExecute(String s) {
				try {
					// Runs on the UI thread with the string returned by doInBackground, so the
					// callbacks below can touch views.
					JSONObject resultObj = new JSONObject(s);
					final int errorCode = resultObj.optInt("errorCode", -1);
					// Code 0 reports success. Any other code, including -1 for a missing field,
					// reports failure.
					switch (errorCode) {
						case 0: //成功
							if (sendCommentCallback != null) {
								sendCommentCallback.onSendSuccess(campaignComment);
							}
							break;
						// Code 1 and every other non-zero code end the same way. This case only
						// labels the server's send-failure code.
						case 1: // 发送失败
							if (sendCommentCallback != null) {
								sendCommentCallback.onSendFailed(campaignComment);
							}
							break;
						default:
							if (sendCommentCallback != null) {
								sendCommentCallback.onSendFailed(campaignComment);
							}
							break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (sendCommentCallback != null) {
						sendCommentCallback.onSendFailed(campaignComment);
					}
				}
			}
		}.execute();
	}
}
