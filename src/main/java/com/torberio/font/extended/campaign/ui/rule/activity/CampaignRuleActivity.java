/*
 * Shows a campaign's rule image and, when the image is tapped rather than dragged, opens that
 * campaign's topic list and closes itself. onCreate reads a serialized CampaignTopic from the
 * "extra_campaign_topic" intent extra and finishes at once if the extra, the topic or its rule
 * image URL is missing. A touch listener records where each press starts and ends without
 * consuming the event, so the normal click still arrives. onClick then compares those two points
 * with the paging touch slop before it logs tracker events and navigates.
 */
package com.torberio.font.extended.campaign.ui.rule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.module.tracker.XMTracker;

public class CampaignRuleActivity extends BaseActivity implements View.OnClickListener {
    private CampaignTopic campaignTopic;

    private ImageView ruleIV;
    private int touchSlop;
    private float downX;
    private float downY;
    private float upX;
    private float upY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Finishing before setContentView means no layout is inflated and no listeners are
        // attached when there is nothing to show.
        if (intent == null || !intent.hasExtra("extra_campaign_topic")) {
            finish();
            return;
        }

        campaignTopic = (CampaignTopic) intent.getSerializableExtra("extra_campaign_topic");
        if (campaignTopic == null || TextUtils.isEmpty(campaignTopic.getRuleImageUrl())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_campaign_rule);

        findViews();
        initView();
        setListeners();

        // The scaled paging slop is in pixels for this display; onClick treats movement beyond it
        // on either axis as a drag.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(this));

        setTitle(campaignTopic.getTitle());
    }

    private void findViews() {
        ruleIV = (ImageView) findViewById(R.id.iv_campaign_rule);
    }

    private void initView() {
        ImageLoaderHelper.loadImage(ruleIV, campaignTopic.getRuleImageUrl(), this);
    }

    private void setListeners() {
        ruleIV.setOnClickListener(this);
        ruleIV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN and UP are recorded; MOVE and CANCEL events leave the stored
                // coordinates as they were.
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    downX = event.getRawX();
                    downY = event.getRawY();
                } else if (action == MotionEvent.ACTION_UP) {
                    upX = event.getRawX();
                    upY = event.getRawY();
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs and calls onClick after ACTION_UP.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_campaign_rule:
                // With a slop of 16, a finger that travels 30 px horizontally between down and up
                // is ignored as a swipe, while 5 px of jitter on each axis still counts as a tap.
                if (Math.abs(upX - downX) > touchSlop || Math.abs(upY - downY) > touchSlop) {
                    return;
                }
                XMTracker.onEvent(this, "zh_campaign_go_topic", campaignTopic.getTitle());
                XMTracker.onEvent(this, "zh_campaign_rule", campaignTopic.getTitle());
                campaignTopic.goToTopicList(this);
                // Closing after navigating means going back from the topic list does not return to
                // this rule screen.
                finish();
                break;
        }
    }
}
