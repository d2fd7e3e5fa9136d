package com.torberio.font.extended.campaign.view;

/**
 * One piece of text laid out by CampaignImageCreator: the string, where it is drawn and its size.
 */
public class CampaignText {

    public String text;
    public float x;
    public float y;
    public float textSize;

    public CampaignText(String text, float x, float y, float textSize) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.textSize = textSize;
    }
}
