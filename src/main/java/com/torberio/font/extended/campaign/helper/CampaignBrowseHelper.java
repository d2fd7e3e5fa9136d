/*
 * Counts how often posts are viewed, keeps the counts in a JSON cache file and uploads them to the
 * server in batches. cacheBrowse merges one view into the cached list and hands the serialized
 * result to a background write. sPendingCache holds that string until the write happens, so reads
 * in between see the newest counts rather than the older file. sendBrowseRequestIfNeeded posts the
 * file's content, and on a success reply removeSentBrowse subtracts exactly what was sent, so
 * views recorded during the request are kept. cacheBrowse, removeSentBrowse and the background
 * write all take the class lock.
 */
package com.torberio.font.extended.campaign.helper;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.torberio.font.extended.campaign.bean.BaseBean;
import com.torberio.font.extended.campaign.bean.BrowseBean;
import com.torberio.font.extended.campaign.data.CampaignConstants;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.torberio.font.utils.FileUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignBrowseHelper {

	// Latest cache content that is not yet written to the file. Guarded by the class lock.
	private static String sPendingCache;

	/**
	 * Beans that fail isLegal, either before or after conversion to BrowseBean, are dropped
	 * silently.
	 */
	public static synchronized void cacheBrowse(BaseBean baseBean) {
		if (baseBean == null || !baseBean.isLegal()) {
			return;
		}

		BrowseBean browseBean = BrowseBean.createBean(baseBean);
		if (browseBean == null || !browseBean.isLegal()) {
			return;
		}

		List<BrowseBean> browseBeans = readBrowseCache();
		if (browseBeans == null) {
			browseBeans = new ArrayList<BrowseBean>();
		}

		// indexOf matches through BrowseBean's equals. A match adds the new count to the stored
		// entry instead of adding a second entry, e.g. stored 4 plus new 1 gives 5.
		final int index = browseBeans.indexOf(browseBean);
		if (index != -1) { // 存在
			BrowseBean existBean = browseBeans.get(index);
			existBean.setCount(existBean.getCount() + browseBean.getCount());
		} else { // 不存在
			browseBeans.add(browseBean);
		}

		final String result = toJson(browseBeans);
		// Set before the task starts, so the next cacheBrowse or removeSentBrowse builds on this
		// list even while the file still holds older data.
		sPendingCache = result;
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				synchronized (CampaignBrowseHelper.class) {
					// A reference comparison: if a later call has replaced sPendingCache, this
					// older result is skipped and only the newest string reaches the file.
					// Clearing the field after the write lets later reads fall back to the file.
					if (result == sPendingCache) {
						FileUtils.saveStringFile(result, CampaignConstants.BROWSE_CACHE_PATH);
						sPendingCache = null;
					}
				}
				return null;
			}
		}.execute();
	}

	private static List<BrowseBean> readBrowseCache() {
		// Uses the unwritten pending string when there is one, otherwise the file; callers handle
		// a null list from createList.
		return BrowseBean.createList(sPendingCache != null ? sPendingCache
				: FileUtils.getStrFromFile(CampaignConstants.BROWSE_CACHE_PATH));
	}

	/**
	 * Subtracts each sent entry's count from the matching current entry and removes entries that
	 * reach zero or below. For example, sent 3 against a current 5 leaves 2, the views recorded
	 * after the upload began.
	 */
	private static synchronized void removeSentBrowse(String sentCache) {
		List<BrowseBean> sent = BrowseBean.createList(sentCache);
		List<BrowseBean> current = readBrowseCache();
		if (sent != null && current != null) {
			for (BrowseBean bb : sent) {
				int index = current.indexOf(bb);
				if (index != -1) {
					BrowseBean existBean = current.get(index);
					existBean.setCount(existBean.getCount() - bb.getCount());
					if (existBean.getCount() <= 0) {
						current.remove(index);
					}
				}
			}
		}
		// current was built from any pending string, so writing it below covers that data.
		// Clearing the field makes an outstanding background write find its result no longer
		// pending, so it skips the write and cannot overwrite this file.
		sPendingCache = null;
		// A null or empty list deletes the file, so the next upload finds nothing to send.
		if (current == null || current.isEmpty()) {
			FileUtils.deleteFile(new File(CampaignConstants.BROWSE_CACHE_PATH));
			return;
		}
		FileUtils.saveStringFile(toJson(current), CampaignConstants.BROWSE_CACHE_PATH);
	}

	private static String toJson(List<BrowseBean> browseBeans) {
		JSONArray array = new JSONArray();
		for (BrowseBean bb : browseBeans) {
			JSONObject object = new JSONObject();
			try {
				object.put("type", bb.getType());
				object.put("campaign_id", bb.getCampaignId());
				object.put("count", bb.getCount());
				array.put(object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array.toString();
	}

	/**
	 * 发送浏览记录到服务器
	 */
	public static void sendBrowseRequestIfNeeded() {
		// Reads only the file, so counts still held in sPendingCache wait for a later call. An
		// empty or missing file skips the request.
		final String browseCache = FileUtils.getStrFromFile(CampaignConstants.BROWSE_CACHE_PATH);

		if (TextUtils.isEmpty(browseCache)) {
			return;
		}
		OkHttpUtils.post()
		           .url(CampaignUrlConstants.CAMPAIGN_BROWSE)
		           .addParams("data", browseCache)
		           .build()
		           .connTimeOut(5000L)
		           .readTimeOut(5000L)
		           .execute(new StringCallback() {
			           // Errors are ignored. The file stays as it was, and the same counts go out
			           // on the next call.
			           @Override
			           public void onError(Call call, Exception e, int id) {

			           }

			           /**
			            * 发送到服务器成功之后，从本地的浏览缓存中扣除已发送的记录
			            */
			           @Override
			           public void onResponse(String response, int id) {

				           if (!TextUtils.isEmpty(response)) {

					           try {
						           JSONObject resultObj = new JSONObject(response);
						           // optInt returns 0 when the key is missing, so a JSON reply
						           // without "error_code" also removes the sent counts. Note that this
						           // key is spelled differently from the "errorCode" used by the
						           // other helpers.
						           if (resultObj.optInt("error_code") == 0) {
							           // Passes the exact string that was posted, so only those
							           // counts are subtracted even if the cache changed in the
							           // meantime.
							           removeSentBrowse(browseCache);
						           }
					           } catch (JSONException e) {
						           e.printStackTrace();
					           }

				           }
			           }
		           });
	}
}
