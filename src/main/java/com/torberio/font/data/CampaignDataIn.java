/*
 * Declares callbacks that a campaign module uses to open a web page, show more fonts for a topic
 * and list installed fonts.
 */
package com.torberio.font.data;

import android.app.Activity;

import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.Font;

import java.util.List;

public interface CampaignDataIn {

    void toWebView(Activity activity, String exId, String url);

    void toMoreFont(Activity activity, CampaignTopic topic);

    List<Font> getLocalFonts();
}
