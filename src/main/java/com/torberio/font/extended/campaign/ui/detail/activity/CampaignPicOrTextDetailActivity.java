/*
 * Shows one pic or text post with its like button, share button and comment panel, and returns the
 * post as it stands when the screen closes. onCreate reads the post and its topic from the Intent,
 * builds the post view in code and hands it to CampaignCommentPanel as the list header. Likes
 * change the local post at once and are then sent to the server; comment count changes come back
 * through the panel's callback, which redraws the post view. Results from screens started here are
 * passed on to the panel.
 */
package com.torberio.font.extended.campaign.ui.detail.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.helper.CampaignBrowseHelper;
import com.torberio.font.extended.campaign.helper.CampaignLikeRequestHelper;
import com.torberio.font.extended.campaign.view.CampaignView;
import com.torberio.font.extended.campaign.view.ViewMode;
import com.torberio.module.tracker.XMTracker;

/**
 * A pic/text post with its comments. Extras: "extra_campaign_topic", "campaign_bean" and
 * COMMENT_MODE (opens with the comment box focused). The post, with its likes and comment count
 * as they are now, goes back as the result under "campaign_bean".
 */
public class CampaignPicOrTextDetailActivity extends CampaignDetailBaseActivity implements View.OnClickListener {

    private CampaignTopic campaignTopic;
    private CampaignBean campaignBean;
    private CampaignView campaignView;
    private TextView likeTV;
    private CampaignCommentPanel commentPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without a post, or without a topic from the extra or the data center, the screen closes
        // at once.
        campaignBean = (CampaignBean) intent.getSerializableExtra("campaign_bean");
        campaignTopic = (CampaignTopic) intent.getSerializableExtra(CampaignTopic.EXTRA_CAMPAIGN_TOPIC);
        // When no topic came with the Intent, it is looked up by the post's topic id.
        if (campaignTopic == null && campaignBean != null) {
            campaignTopic = CampaignDataCenter.getInstance().getCampaignTopic(campaignBean.getTopicId());
        }
        if (campaignBean == null || campaignTopic == null) {
            // Returns before setContentView, so no views or panel exist after this;
            // onActivityResult and finish() check for that.
            finish();
            return;
        }
        // An empty topic title falls back to the generic detail title.
        setTitle(TextUtils.isEmpty(campaignTopic.getTitle()) ? getString(R.string.campaign_detail_title) : campaignTopic.getTitle());
        setContentView(R.layout.activity_campaign_detail);

        // Built in code rather than from the layout, as it becomes the content of the comment
        // list's header.
        campaignView = new CampaignView(this);
        campaignView.setViewMode(ViewMode.DETAIL);
        campaignView.setTop(campaignBean.isTop());
        campaignView.setShowFloor(true);
        campaignView.setData(campaignTopic, campaignBean);

        likeTV = (TextView) findViewById(R.id.tv_detail_like);
        likeTV.setVisibility(View.VISIBLE);
        likeTV.setOnClickListener(this);
        findViewById(R.id.tv_detail_share).setOnClickListener(this);
        updateLike();

        // The callback redraws the post view so it shows the new comment count.
        commentPanel = new CampaignCommentPanel(this, campaignBean, campaignView, new Runnable() {
            @Override
            public void run() {
                campaignView.setData(campaignTopic, campaignBean);
            }
        });
        commentPanel.load();
        // Focus is requested right away, so comment mode opens with the keyboard up.
        if (intent.getBooleanExtra(COMMENT_MODE, false)) {
            commentPanel.focusInput();
        }
        // Only on the first creation; a screen recreated with saved state doesn't record another
        // browse.
        if (savedInstanceState == null) {
            CampaignBrowseHelper.cacheBrowse(campaignBean);
        }
    }

    private void updateLike() {
        // The icon and number both come from the post, so calling this after any like change keeps
        // them in step.
        likeTV.setCompoundDrawablesWithIntrinsicBounds(campaignBean.isLiked() ? R.drawable.campaign_like : R.drawable.campaign_unlike, 0, 0, 0);
        likeTV.setText(String.valueOf(campaignBean.getLikeCount()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_detail_like:
                // The event name is chosen from the state before the toggle: liking a post logs
                // the like event.
                XMTracker.onEvent(this, campaignBean.isLiked() ? "zh_campaign_detail_unlike" : "zh_campaign_detail_like", campaignTopic.getTitle());
                // The toggle changes the local post first, so the icon, count and animation show
                // the new state before the request is sent.
                CampaignLikeRequestHelper.toggleLikeStatus(campaignBean);
                updateLike();
                campaignView.setData(campaignTopic, campaignBean);
                // The animation plays only when the post has just become liked.
                if (campaignBean.isLiked()) {
                    campaignView.animLike();
                }
                CampaignLikeRequestHelper.sendLikeRequest(campaignBean);
                break;
            case R.id.tv_detail_share:
                XMTracker.onEvent(this, "zh_campaign_detail_share", campaignTopic.getTitle());
                StringBuilder text = new StringBuilder();
                // The share text is the post text, then a newline, then the image url; a post with
                // only an image shares just the url.
                if (!TextUtils.isEmpty(campaignBean.getText())) {
                    text.append(campaignBean.getText());
                }
                if (!TextUtils.isEmpty(campaignBean.getImageUrl())) {
                    text.append(text.length() > 0 ? "\n" : "").append(campaignBean.getImageUrl());
                }
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text.toString());
                startActivity(Intent.createChooser(share, getString(R.string.share)));
                // Runs after the chooser has been started, whether or not the user picks a target.
                share(campaignBean);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The panel is null when onCreate finished early.
        if (commentPanel != null) {
            commentPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // The post goes back with its current like and comment state; a screen closed for lack of
        // a post sets no result.
        if (campaignBean != null) {
            Intent data = new Intent();
            data.putExtra("campaign_bean", campaignBean);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
