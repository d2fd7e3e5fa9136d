/*
 * Models one comment on a campaign post, with its author, parent reference, text and creation
 * time, plus a list of child comments. createBeanFrom maps one JSON object onto these fields, and
 * createListFrom turns a JSON array or its text into a flat list that keeps only comments passing
 * isLegal. Replies are attached through addChild; parsing leaves every childComments list empty.
 */
package com.torberio.font.extended.campaign.bean;

import android.text.TextUtils;

import com.torberio.font.extended.campaign.utils.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CampaignComment {
    
    private String deviceId;
    private int commentType;
    private int commentId;
    /**
     * Id of the comment this one replies to; 0 when "parent_id" is absent.
     */
    private int commentParentId;
    /**
     * Filled from the JSON key "ac_post_id".
     */
    private int campaignId;
    private String commentContent;
    private String nickname;
    private String parentNickname;
    private long createdTime;
    /**
     * Only assigned in the constructor, so it is never null and addChild can always append.
     */
    private List<CampaignComment> childComments;

    public CampaignComment() {
        childComments = new ArrayList<>();
    }

    /**
     * Missing string keys become "" through optString and missing numbers become 0, which isLegal
     * later rejects for the id, nickname and content.
     */
    public static CampaignComment createBeanFrom(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        CampaignComment campaignComment = new CampaignComment();
        campaignComment.setDeviceId(jsonObject.optString("device_id"));
        campaignComment.setCommentType(jsonObject.optInt("type"));
        campaignComment.setCommentId(jsonObject.optInt("id"));
        campaignComment.setCommentParentId(jsonObject.optInt("parent_id"));
        campaignComment.setCampaignId(jsonObject.optInt("ac_post_id"));
        campaignComment.setCommentContent(jsonObject.optString("content"));
        campaignComment.setNickname(jsonObject.optString("nickname"));
        campaignComment.setParentNickname(jsonObject.optString("parent_name"));

        // The server time text is turned into a long by TimeFormatter.getUTC with the pattern
        // yyyy-MM-dd HH:mm:ss; a new SimpleDateFormat is made on each call, so no format instance
        // is shared between callers.
        String createdTime = jsonObject.optString("create_time");
        long utcTime = TimeFormatter.getUTC(createdTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"));
        campaignComment.setCreatedTime(utcTime);

        return campaignComment;
    }

    /**
     * Returns null for an empty string or text that is not a JSON array; the parse error is only
     * printed.
     */
    public static List<CampaignComment> createListFrom(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(data);
            return createListFrom(array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or empty array, but an empty list when every entry is dropped.
     * Example: an entry with no "id" reads commentId 0 and is skipped.
     */
    public static List<CampaignComment> createListFrom(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        List<CampaignComment> campaignTopics = new ArrayList<>();

        for (int i = 0; i < array.length(); i++) {
            JSONObject jsonObject = array.optJSONObject(i);
            CampaignComment campaignComment = CampaignComment.createBeanFrom(jsonObject);
            if (campaignComment != null && campaignComment.isLegal()) {
                campaignTopics.add(campaignComment);
            }
        }
        return campaignTopics;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

    public int getCommentParentId() {
        return commentParentId;
    }

    public void setCommentParentId(int commentParentId) {
        this.commentParentId = commentParentId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getParentNickname() {
        return parentNickname;
    }

    public void setParentNickname(String parentNickname) {
        this.parentNickname = parentNickname;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    /**
     * Appends without checking for duplicates or for the child's parent id.
     */
    public void addChild(CampaignComment campaignComment) {
        childComments.add(campaignComment);
    }

    public boolean hasChildCampaignComment() {
        return childComments != null && !childComments.isEmpty();
    }

    public List<CampaignComment> getChildComments() {
        return childComments;
    }

    public boolean isLegal() {
        // A comment needs a positive id and non-empty nickname and content; createdTime and the
        // parent fields are not checked.
        return commentId > 0 && !TextUtils.isEmpty(nickname) && !TextUtils.isEmpty(commentContent);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("deviceId = " + getDeviceId() + ", ");
        sb.append("type = " + getCommentType() + ", ");
        sb.append("commentId = " + getCommentId() + ", ");
        sb.append("commentParentId = " + getCommentParentId() + ", ");
        sb.append("campaignId = " + getCampaignId() + ", ");
        sb.append("comment = " + getCommentContent() + ", ");
        sb.append("nickname = " + getNickname() + ", ");
        sb.append("parentNickname = " + getParentNickname() + ", ");
        sb.append("createdTime = " + getCreatedTime());
        return sb.toString();
    }
}
