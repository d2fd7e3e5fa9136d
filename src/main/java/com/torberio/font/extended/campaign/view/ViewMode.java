/*
 * Layout modes read by CampaignView when binding a post.
 */
package com.torberio.font.extended.campaign.view;

public enum ViewMode {
    LIST,DETAIL,MINE
}
