/*
 * Detail-screen base activity that inherits all mask, upload and share behavior from
 * CampaignSocialBaseActivity and adds one key constant.
 */
package com.torberio.font.extended.campaign.ui.detail.activity;

import com.torberio.font.extended.campaign.ui.common.activity.CampaignSocialBaseActivity;

public class CampaignDetailBaseActivity extends CampaignSocialBaseActivity {

	/**
	 * The constant is named COMMENT_MODE but holds "edit_mode", so any reader of this key must
	 * match that literal.
	 */
	public static final String COMMENT_MODE = "edit_mode";
}
