/*
 * Records that a campaign post or vote was viewed, as a type code, campaign id and view count.
 * Records come from a viewed BaseBean or from JSON objects and arrays, and isLegal screens out
 * unknown types and missing ids. equals and hashCode use only type and campaignId, so records for
 * the same item match whatever their counts.
 */
package com.torberio.font.extended.campaign.bean;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseBean {
    private int type;
    private int campaignId;
    /**
     * Starts at 1 from createBean(BaseBean); from JSON it is 0 when "count" is absent.
     */
    private int count;// 累计观看次数

    /**
     * Expects non-null data, as getCampaignId is called on it whatever its class; any other
     * BaseBean subclass keeps type 0 and fails isLegal.
     */
    public static BrowseBean createBean(BaseBean data) {

        BrowseBean browseBean = new BrowseBean();
        if (data instanceof CampaignBean) {
            browseBean.setType(1);
        } else if (data instanceof VoteBean) {
            browseBean.setType(2);
        }
        browseBean.setCampaignId(data.getCampaignId());
        browseBean.setCount(1);
        return browseBean;
    }

    /**
     * Returns null for an empty string or text that is not a JSON object; the parse error is only
     * printed.
     */
    public static BrowseBean createBean(String data) {

        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            return createBean(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Missing keys read as 0, so the result can fail isLegal; no check is made here.
     */
    public static BrowseBean createBean(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        BrowseBean browseBean = new BrowseBean();
        browseBean.setType(jsonObject.optInt("type"));
        browseBean.setCampaignId(jsonObject.optInt("campaign_id"));
        browseBean.setCount(jsonObject.optInt("count"));
        return browseBean;
    }


    public static List<BrowseBean> createList(String data) {

        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(data);
            return createList(jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Returns null, not an empty list, for a null or empty array. Non-object entries give null
     * from optJSONObject and are skipped, but records failing isLegal are kept.
     */
    public static List<BrowseBean> createList(JSONArray jsonArray) {
        if (null == jsonArray || jsonArray.length() == 0) {
            return null;
        }
        List<BrowseBean> answerBeans = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            BrowseBean answerBean = BrowseBean.createBean(jsonArray
                    .optJSONObject(i));
            if (answerBean != null) {
                answerBeans.add(answerBean);
            }
        }
        return answerBeans;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isLegal() {
        boolean isTypeLegal = type == 1 || type == 2;
        boolean isIdLegal = campaignId > 0;
        return isTypeLegal && isIdLegal;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BrowseBean that = (BrowseBean) o;

        if (type != that.type) return false;
        return campaignId == that.campaignId;

    }

    /**
     * Uses the same fields as equals; for type 1 and campaignId 5 the hash is 31 * 1 + 5 = 36.
     */
    @Override
    public int hashCode() {
        int result = type;
        result = 31 * result + campaignId;
        return result;
    }

}
