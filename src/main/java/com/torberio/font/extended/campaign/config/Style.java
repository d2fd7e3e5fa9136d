/*
 * Bundles a caption text, an image string and the CampaignConfig that lays them out.
 */
package com.torberio.font.extended.campaign.config;

import java.io.Serializable;

public class Style implements Serializable{
    public String text;
    public String image;
    public CampaignConfig config;
}
