/*
 * Holds one campaign post with text style, font id, like state and like count on top of the fields
 * BaseBean supplies. createBeanByJson builds a post from a JSON object, and createListFrom applies
 * it to an array and keeps only posts that pass isLegal. goDetail opens the detail screen with the
 * post and its topic looked up from CampaignDataCenter.
 */
package com.torberio.font.extended.campaign.bean;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.ui.detail.activity.CampaignPicOrTextDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignBean extends BaseBean {
    private String textStyle;
    private String fontUUID;
    private boolean isLiked;
    /**
     * -1 when the JSON has no like_count.
     */
    private int likeCount;// 点赞个数

    public static CampaignBean createBeanByJson(JSONObject jsonObject) {

        if (jsonObject == null) {
            return null;
        }
        CampaignBean campaignBean = new CampaignBean();
        // Inherited parsing runs before the post-specific keys below are read.
        campaignBean.parseData(jsonObject);
        campaignBean.setNickname(jsonObject.optString("nick_name", ""));
        campaignBean.setImageUrl(jsonObject.optString("image_url", ""));
        campaignBean.setTextStyle(jsonObject.optString("text_style", ""));
        campaignBean.setFontUUID(jsonObject.optString("font_uuid", ""));
        campaignBean.setLiked(jsonObject.optBoolean("isLiked", false));
        campaignBean.setLikeCount(jsonObject.optInt("like_count", -1));
        // Keeps the browse count from falling below likes plus comments. Example: like_count 3,
        // commentNum 4, browseNum 5 gives a browse count of 7; with browseNum 9 it stays 9. A
        // missing like_count of -1 counts as minus one in this sum.
        if (campaignBean.getLikeCount() + campaignBean.getCommentNum() > campaignBean.getBrowseNum()) {
            campaignBean.setBrowseNum(campaignBean.getLikeCount() + campaignBean.getCommentNum());
        }
        return campaignBean;
    }

    /**
     * Returns null for an empty string; malformed JSON throws JSONException to the caller instead
     * of being caught.
     */
    public static List<CampaignBean> createListFrom(String data) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONArray array = new JSONArray(data);
        return createListFrom(array);
    }

    /**
     * Returns null for a null or empty array; entries that are not objects or fail isLegal are
     * dropped, so the list can still be empty.
     */
    public static List<CampaignBean> createListFrom(JSONArray array) throws JSONException {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<CampaignBean> campaigns = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            CampaignBean campaignBean = CampaignBean.createBeanByJson(jsonObject);
            if (campaignBean != null && campaignBean.isLegal()) {
                campaigns.add(campaignBean);
            }
        }

        return campaigns;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(String textStyle) {
        this.textStyle = textStyle;
    }

    public String getFontUUID() {
        return fontUUID;
    }

    public void setFontUUID(String fontUUID) {
        this.fontUUID = fontUUID;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public boolean isLiked() {
        return isLiked;
    }

    public void setLiked(boolean liked) {
        isLiked = liked;
    }

    @Override
    public boolean isLegal() {
        return super.isLegal() && (!TextUtils.isEmpty(getText()) || !TextUtils
                .isEmpty(getImageUrl()));
    }

    @Override
    public void goDetail(Activity activity) {
        // The topic comes from CampaignDataCenter by this post's topic id and goes in the intent
        // along with the post itself.
        CampaignTopic campaignTopic = CampaignDataCenter.getInstance().getCampaignTopic(getTopicId());
        Intent intent = new Intent(activity, CampaignPicOrTextDetailActivity.class);
        intent.putExtra("extra_campaign_topic", campaignTopic);
        intent.putExtra("campaign_bean", this);
        // Started for a result, which returns to the calling activity under request code 1003.
        activity.startActivityForResult(intent, 1003);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("topicId = " + getTopicId() + ", ");
        sb.append("topicType = " + getTopicType() + ", ");
        sb.append("campaignId = " + getCampaignId() + ", ");
        sb.append("deviceId = " + getDeviceId() + ", ");
        sb.append("createdTime = " + getCreatedTime() + ", ");
        sb.append("nickname = " + getNickname() + ", ");
        sb.append("text = " + getText() + ", ");
        sb.append("textStyle = " + getTextStyle() + ", ");
        sb.append("fontUUID = " + getFontUUID() + ", ");
        sb.append("top = " + isTop() + ", ");
        sb.append("isLiked = " + isLiked() + ", ");
        sb.append("isTop = " + isTop() + ", ");
        sb.append("likeCount = " + getLikeCount() + ", ");
        sb.append("commentNum = " + getCommentNum() + ", ");
        sb.append("imageUrl = " + getImageUrl() + ", ");
        sb.append("imageWidth = " + getImageWidth() + ", ");
        sb.append("imageHeight = " + getImageHeight());
        return sb.toString();
    }
}
