/*
 * Abstract base for a notification about a campaign item, holding its id, image, title, time, new
 * comment and like counts, topic and read flag. Subclasses supply getMessage to turn the counts
 * into display text for a Context. compareTo defines the list order: unread first, then newest,
 * then most comments, then most likes.
 */
package com.torberio.font.extended.campaign.bean;

import android.content.Context;

public abstract class CampaignBaseMessage implements Comparable<CampaignBaseMessage> {

    private int messageId;
    private String messageImageUrl;
    private String messageTitle;
    /**
     * Used for ordering; a larger value sorts earlier among messages with the same read flag.
     */
    private long messageTime;
    private int commentNum;
    private int likeNum;
    private CampaignTopic campaignTopic;
    private boolean isRead;

    public CampaignBaseMessage() {
    }

    /**
     * Returns the user-facing summary text, built from resources of the given context.
     */
    public abstract String getMessage(Context context);

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessageImageUrl() {
        return messageImageUrl;
    }

    public void setMessageImageUrl(String messageImageUrl) {
        this.messageImageUrl = messageImageUrl;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setNewCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }

    public int getNewLikeNum() {
        return likeNum;
    }

    public void setNewLikeNum(int newLikeNum) {
        this.likeNum = newLikeNum;
    }

    public CampaignTopic getCampaignTopic() {
        return campaignTopic;
    }

    public void setCampaignTopic(CampaignTopic campaignTopic) {
        this.campaignTopic = campaignTopic;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setIsRead(boolean isRead) {
        this.isRead = isRead;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("messageId = " + getMessageId());
        sb.append(", messageImageUrl = " + getMessageImageUrl());
        sb.append(", messageTitle = " + getMessageTitle());
        sb.append(", messageNum = " + getCommentNum());
        sb.append(", isRead = " + isRead());
        return sb.toString();
    }

    @Override
    public int compareTo(CampaignBaseMessage another) {
        if (!this.isRead() && another.isRead())
            return -1;
        if (this.isRead() && !another.isRead())
            return 1;
        if (this.getMessageTime() > another.getMessageTime())
            return -1;
        if (this.getMessageTime() < another.getMessageTime())
            return 1;
        if (this.getCommentNum() > another.getCommentNum())
            return -1;
        if (this.getCommentNum() < another.getCommentNum())
            return 1;
        if (this.getNewLikeNum() > another.getNewLikeNum())
            return -1;
        if (this.getNewLikeNum() < another.getNewLikeNum())
            return 1;
        return 0;
    }
}
