/*
 * Loads campaign posts from the server and hands them to a QueryPostsCallback. The paged loadPosts
 * requests posts by device id and sorts each entry by its type into picture/text beans or vote
 * beans. The variant without paging requests the logged-in user's own posts and parses every entry
 * as a picture/text bean. Both keep a post only if it passes isLegal and its topic is known to
 * CampaignDataCenter. Both call onQueryStart before the request is sent, then deliver the lists
 * through onQuerySuccess, or call onQueryFailed on a network error.
 */
package com.torberio.font.extended.campaign.helper;

import com.torberio.font.base.AppInfo;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.bean.UserObject;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

public class CampaignMessageRequestHelper {

    /**
     * onQuerySuccess does not by itself mean data arrived. It gets empty lists when the server
     * returns a non-zero error code and null lists when the reply cannot be parsed.
     */
    public static interface QueryPostsCallback {
        void onQueryStart();
        void onQuerySuccess(List<CampaignBean> campaignBeans, List<VoteBean> voteBeans);
        void onQueryFailed();
    }

    public static void loadPosts(int offset, int count , QueryPostsCallback callback) {
        // CAMPAIGN_QUERY_POSTS is formatted with the device id, then offset, then count.
        final String url = String.format(CampaignUrlConstants.CAMPAIGN_QUERY_POSTS,
                AppInfo.getInstance().getDeviceId(),
                offset,
                count);
        // Copied into a final local so the anonymous callback can capture it.
        final QueryPostsCallback queryPostsCallback = callback;

        OkHttpUtils.post()
                .url(url)
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (queryPostsCallback != null) {
                            queryPostsCallback.onQueryFailed();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        // onBefore runs before the request is sent, so this is where the caller
                        // learns the load has started.
                        super.onBefore(request, id);
                        if (queryPostsCallback != null) {
                            queryPostsCallback.onQueryStart();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Both lists start empty, so a reply with a non-zero errorCode delivers
                        // two empty lists through onQuerySuccess.
                        List<CampaignBean> campaignBeans = new ArrayList<CampaignBean>();
                        List<VoteBean> voteBeans = new ArrayList<VoteBean>();
                        try {
                            JSONObject resultObject = new JSONObject(response);
                            // -1 stands for a missing errorCode; only 0 enters the parsing loop.
                            int errorCode = resultObject.optInt("errorCode", -1);
                            if (0 == errorCode) {
                                JSONArray dataArray = resultObject.optJSONArray("data");
                                // A missing "data" array or a null element makes the loop throw
                                // into the catch below, which then reports null lists.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject postObject = dataArray.optJSONObject(i);
                                    // Types 1, 2, 4, 5 and 6 parse as CampaignBean and type 3 as
                                    // VoteBean. Any other value, including -1 for a missing type,
                                    // is skipped.
                                    int p_type = postObject.optInt("type", -1);
                                    switch (p_type) {
                                        case 1:
                                        case 2:
                                        case 4:
                                        case 5:
                                        case 6:
                                            CampaignBean campaignBean = CampaignBean.createBeanByJson(postObject);
                                            if (campaignBean != null && campaignBean.isLegal()) {
                                                boolean availablePost;
                                                // A post whose topic is not loaded in
                                                // CampaignDataCenter is left out. Topics must be
                                                // available before this reply is handled, or those
                                                // posts never appear.
                                                CampaignTopic topic = CampaignDataCenter.getInstance().getCampaignTopic(campaignBean.getTopicId());
                                                if (topic == null) {
                                                    availablePost = false;
                                                } else {
                                                    availablePost = true;
                                                }
                                                if (availablePost) {
                                                    campaignBeans.add(campaignBean);
                                                }
                                            }
                                            break;
                                        case 3:

                                            VoteBean voteBean = VoteBean.createBeanFrom(postObject);
                                            if (voteBean != null && voteBean.isLegal()) {
                                                boolean availablePost;
                                                CampaignTopic topic = CampaignDataCenter.getInstance().getCampaignTopic(voteBean.getTopicId());
                                                if (topic == null) {
                                                    availablePost = false;
                                                } else {
                                                    availablePost = true;
                                                }
                                                if (availablePost) {
                                                    voteBeans.add(voteBean);
                                                }
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An exception, even one partway through the loop, discards the beans
                            // parsed so far and reports null for both lists.
                            campaignBeans = null;
                            voteBeans = null;
                        }
                        if (queryPostsCallback != null) {
                            // Reached on both the success and the error-code paths; whether the
                            // lists are null depends only on whether the catch ran.
                            queryPostsCallback.onQuerySuccess(campaignBeans, voteBeans);
                        }
                    }
                });


    }

    /**
     * Requests the logged-in user's posts with uid, signature and device id as form parameters,
     * without paging.
     */
    public static void loadPosts(QueryPostsCallback callback) {
        final QueryPostsCallback queryPostsCallback = callback;
        final UserObject userObject = AccountInfo.getUserInfo();
        // Without a logged-in user, this calls onQueryFailed right away with no onQueryStart, and
        // sends no request.
        if (userObject == null) {
            if (callback != null) {
                callback.onQueryFailed();
            }
            return;
        }

        OkHttpUtils.post()
                .url(CampaignUrlConstants.CAMPAIGN_MY_POSTS)
                .addParams("uid", userObject.getUid())
                .addParams("signature", userObject.getSignature())
                .addParams("device_id", AppInfo.getInstance().getDeviceId())
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (queryPostsCallback != null) {
                            queryPostsCallback.onQueryFailed();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        if (queryPostsCallback != null) {
                            queryPostsCallback.onQueryStart();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        List<CampaignBean> campaignBeans = new ArrayList<CampaignBean>();
                        // Nothing adds to voteBeans in this method. A successful reply delivers an
                        // empty vote list, and null after an exception.
                        List<VoteBean> voteBeans = new ArrayList<>();
                        try {
                            JSONObject resultObject = new JSONObject(response);
                            int errorCode = resultObject.optInt("errorCode", -1);
                            if (0 == errorCode) {
                                JSONArray dataArray = resultObject.optJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject postObject = dataArray.optJSONObject(i);
                                    // Every entry is parsed as a CampaignBean whatever its type
                                    // field says. Entries that fail isLegal or whose topic is
                                    // unknown are skipped.
                                    CampaignBean campaignBean = CampaignBean.createBeanByJson(postObject);
                                    if (campaignBean != null && campaignBean.isLegal()) {
                                        boolean availablePost;
                                        CampaignTopic topic = CampaignDataCenter.getInstance().getCampaignTopic(campaignBean.getTopicId());
                                        if (topic == null) {
                                            availablePost = false;
                                        } else {
                                            availablePost = true;
                                        }
                                        if (availablePost) {
                                            campaignBeans.add(campaignBean);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            campaignBeans = null;
                            voteBeans = null;
                        }
                        if (queryPostsCallback != null) {
                            queryPostsCallback.onQuerySuccess(campaignBeans, voteBeans);
                        }
                    }
                });
    }
}
