/*
 * Fetches campaign topics with an asynchronous POST to a URL built from a template, and reports to
 * an optional caller callback. onBefore signals the start and onError signals a network failure.
 * onResponse parses the JSON and, only when status is "success" and a data object exists, appends
 * the banner topics first and then the list topics. A parse exception reports failure. Otherwise
 * onQuerySuccess receives the collected list, which is empty when the status is anything but
 * "success" or data is missing. Every callback call is guarded by a null check.
 */
package com.torberio.font.extended.campaign.helper;

import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class CampaignTopicRequestHelper {

    /**
     * @param queryCampaignTopicsCallback 页面返回事件的回调接口,可以为空
     */
    public static void loadCampaignTopics(final QueryCampaignTopicsCallback queryCampaignTopicsCallback) {
        // The milliseconds are divided by 600000, giving a number that changes once every ten
        // minutes. For example, 1,200,000 ms gives "2", so every request within the same
        // ten-minute window builds an identical URL.
        String time = String.valueOf(System.currentTimeMillis()/(1000*60*10));
        // The template's two placeholders are filled with "1" and the ten-minute time bucket, in
        // that order.
        String detailUrl = String.format(CampaignUrlConstants.CAMPAIGN_TOPIC_URL, "1", time);

        OkHttpUtils
                .post()
                .url(detailUrl)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (queryCampaignTopicsCallback != null) {
                            queryCampaignTopicsCallback.onQueryFailed();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        List<CampaignTopic> campaignTopics = new ArrayList<>();
                        try {
                            JSONObject rootObject = new JSONObject(response);
                            String status = rootObject.optString("status");
                            // Any other status is not treated as a failure: control skips to
                            // onQuerySuccess with an empty list.
                            if ("success".equals(status)) {
                                JSONObject dataObject = rootObject.optJSONObject("data");
                                if (dataObject != null) {
                                    // If the key exists but does not hold an array, getJSONArray
                                    // throws, and the catch reports onQueryFailed instead.
                                    if (dataObject.has("banner")) {
                                        List<CampaignTopic> bannerTopics = CampaignTopic.createListFrom(dataObject.getJSONArray("banner"));
                                        // A null or empty result is skipped, so banner topics
                                        // always come before list topics in the combined list.
                                        if (bannerTopics != null && !bannerTopics.isEmpty()) {
                                            campaignTopics.addAll(bannerTopics);
                                        }
                                    }
                                    if(dataObject.has("list")) {
                                        List<CampaignTopic> listTopics = CampaignTopic.createListFrom(dataObject.getJSONArray("list"));
                                        if (listTopics != null && !listTopics.isEmpty()) {
                                            campaignTopics.addAll(listTopics);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A parse error calls onQueryFailed instead of onQuerySuccess.
                            e.printStackTrace();
                            if (queryCampaignTopicsCallback != null) {
                                queryCampaignTopicsCallback.onQueryFailed();
                            }
                            return;
                        }
                        if (queryCampaignTopicsCallback != null) {
                            queryCampaignTopicsCallback.onQuerySuccess(campaignTopics);
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // The superclass hook runs first, and then the caller is told the query
                        // has started, before any response or error callback.
                        super.onBefore(request, id);
                        if (queryCampaignTopicsCallback != null) {
                            queryCampaignTopicsCallback.onQueryStart();
                        }
                    }
                });
    }

    /**
     * The caller implements this to follow one query: a start notice, then either a topic list or
     * a failure notice.
     */
    public interface QueryCampaignTopicsCallback {
        /**
         * 开始查询
         */
        public void onQueryStart();

        /**
         * 查询成功
         *
         * @param campaignTopics 活动专题
         */
        public void onQuerySuccess(List<CampaignTopic> campaignTopics);

        /**
         * This is called both on a network error and on a JSON parse exception, and it carries no
         * detail about which one happened.
         */
        public void onQueryFailed();

    }

}
