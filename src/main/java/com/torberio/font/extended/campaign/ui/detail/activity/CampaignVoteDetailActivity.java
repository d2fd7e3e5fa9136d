package com.torberio.font.extended.campaign.ui.detail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.torberio.font.R;
import com.torberio.font.base.AppInfo;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.torberio.font.extended.campaign.helper.CampaignBrowseHelper;
import com.torberio.font.extended.campaign.view.ViewMode;
import com.torberio.font.extended.campaign.view.VoteView;
import com.torberio.module.tracker.XMTracker;

/**
 * A vote with its comments; the choices take the vote here (VoteView). Extras:
 * "extra_campaign_topic" (may be null), "vote_bean" and COMMENT_MODE. The vote, with its counts as
 * they are now, goes back as the result under "vote_bean".
 */
public class CampaignVoteDetailActivity extends CampaignDetailBaseActivity implements View.OnClickListener {

    private CampaignTopic campaignTopic;
    private VoteBean voteBean;
    private VoteView voteView;
    private CampaignCommentPanel commentPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        voteBean = (VoteBean) intent.getSerializableExtra("vote_bean");
        if (voteBean == null) {
            finish();
            return;
        }
        campaignTopic = (CampaignTopic) intent.getSerializableExtra(CampaignTopic.EXTRA_CAMPAIGN_TOPIC);
        if (campaignTopic == null) {
            campaignTopic = CampaignDataCenter.getInstance().getCampaignTopic(voteBean.getTopicId());
        }
        setTitle(campaignTopic == null || TextUtils.isEmpty(campaignTopic.getTitle())
                ? getString(R.string.campaign_vote_detail_title) : campaignTopic.getTitle());
        setContentView(R.layout.activity_campaign_detail);

        voteView = new VoteView(this);
        voteView.setViewMode(ViewMode.DETAIL);
        voteView.setTop(voteBean.isTop());
        voteView.setShowFloor(true);
        voteView.setData(campaignTopic, voteBean);
        findViewById(R.id.tv_detail_share).setOnClickListener(this);

        commentPanel = new CampaignCommentPanel(this, voteBean, voteView, new Runnable() {
            @Override
            public void run() {
                voteView.updateCommentNum(voteBean.getCommentNum());
            }
        });
        commentPanel.load();
        if (intent.getBooleanExtra(COMMENT_MODE, false)) {
            commentPanel.focusInput();
        }
        if (savedInstanceState == null) {
            CampaignBrowseHelper.cacheBrowse(voteBean);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_detail_share) {
            XMTracker.onEvent(this, "zh_campaign_detail_share", campaignTopic == null ? "" : campaignTopic.getTitle());
            String url = String.format(CampaignUrlConstants.CAMPAIGN_VOTE_SHARE, voteBean.getCampaignId(),
                    AppInfo.getInstance().getDeviceId());
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(voteBean.getText()) ? url : voteBean.getText() + "\n" + url);
            startActivity(Intent.createChooser(share, getString(R.string.share)));
            share(campaignTopic, voteBean);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (commentPanel != null) {
            commentPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        if (voteBean != null) {
            Intent data = new Intent();
            data.putExtra("vote_bean", voteBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
