/*
 * Holds the fields shared by every campaign post, filled from a server JSON object, and gives
 * posts a natural order for sorting lists. Subclasses add their own fields and the screen their
 * detail opens in. The time string is turned into a number once during parsing, and compareTo
 * sorts on that number, falling back to the id.
 */
package com.torberio.font.extended.campaign.bean;

import android.app.Activity;
import android.text.TextUtils;

import com.torberio.font.extended.campaign.utils.TimeFormatter;

import java.io.Serializable;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * The fields every campaign post shares (pic/text posts and votes). parseData reads these JSON keys:
 * campaign_id (the post's id), ac_id (its topic id), type (the topic type), device_id, nickname,
 * text, image_url, image_width, image_height, create_time ("yyyy-MM-dd HH:mm:ss"), comment_num,
 * browse_num, is_top, floor, head_icon, is_award. Subclasses read their own keys on top of these.
 * Natural order: newest first.
 */
public abstract class BaseBean implements Serializable, Comparable<BaseBean> {

    /**
     * Posts are Serializable, so this fixes the stream version for any post placed in an Intent or
     * a Bundle.
     */
    private static final long serialVersionUID = 1L;

    private int campaignId;
    private int topicId;
    private int topicType;
    private String deviceId;
    private String nickname;
    private String text;
    private String imageUrl;
    private int imageWidth;
    private int imageHeight;
    private long createdTime;
    private int commentNum;
    private int browseNum;
    private boolean top;
    private int floor;
    private String headIcon;
    private boolean award;

    /**
     * A null object leaves every field as it was; absent keys yield 0, "" or false through the opt
     * defaults, not exceptions.
     */
    public void parseData(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        setCampaignId(jsonObject.optInt("campaign_id"));
        setTopicId(jsonObject.optInt("ac_id"));
        setTopicType(jsonObject.optInt("type"));
        setDeviceId(jsonObject.optString("device_id", ""));
        setNickname(jsonObject.optString("nickname", ""));
        setText(jsonObject.optString("text", ""));
        setImageUrl(jsonObject.optString("image_url", ""));
        setImageWidth(jsonObject.optInt("image_width"));
        setImageHeight(jsonObject.optInt("image_height"));
        // optString without a default gives "" for an absent key, which the next line treats as no
        // time.
        String time = jsonObject.optString("create_time");
        // A missing time becomes 0, which sorts the post after every dated one; a new formatter is
        // made per call because SimpleDateFormat instances are not safe to share across threads.
        setCreatedTime(TextUtils.isEmpty(time) ? 0
                : TimeFormatter.getUTC(time, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")));
        setCommentNum(jsonObject.optInt("comment_num"));
        setBrowseNum(jsonObject.optInt("browse_num"));
        // optBoolean takes a JSON boolean or the string "true"; anything else gives false.
        setTop(jsonObject.optBoolean("is_top", false));
        setFloor(jsonObject.optInt("floor"));
        setHeadIcon(jsonObject.optString("head_icon", ""));
        setAward(jsonObject.optBoolean("is_award", false));
    }

    /**
     * A post needs its author's device; the id may still be 0 for a post not yet uploaded.
     */
    public boolean isLegal() {
        // An id of 0 passes; only a negative id or an empty device id makes the post illegal.
        return campaignId >= 0 && !TextUtils.isEmpty(deviceId);
    }

    /**
     * Opens the detail screen for this post, for a result under request code 1003.
     */
    public abstract void goDetail(Activity activity);

    @Override
    public int compareTo(BaseBean another) {
        // Later time sorts first: 2000 against 1000 returns -1, putting the 2000 post ahead.
        if (createdTime != another.createdTime) {
            return createdTime > another.createdTime ? -1 : 1;
        }
        // On equal times, the higher id comes first: this id 7 against another id 5 gives 5 - 7 =
        // -2, so 7 sorts ahead.
        return another.campaignId - campaignId;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getBrowseNum() {
        return browseNum;
    }

    public void setBrowseNum(int browseNum) {
        this.browseNum = browseNum;
    }

    public boolean isTop() {
        return top;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public boolean isAward() {
        return award;
    }

    public void setAward(boolean award) {
        this.award = award;
    }
}
