/*
 * Checks post text against the filtered-word list from CampaignDataCenter; content is legal only
 * when ArrayUtils.filter returns -1.
 */
package com.torberio.font.extended.campaign.ui.produce;

import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.utils.ArrayUtils;

public class PostValidateHelper {

    public static boolean isContentLegal(String content) {
        return ArrayUtils.filter(CampaignDataCenter.getInstance().getFilteredWords(), content) == -1;
    }

}
