/*
 * Base activity for campaign screens that hosts upload fragments in the fragment_social container
 * and a mask overlay shown after sharing. The upload methods replace the container with a
 * signature or vote upload fragment and register the activity as its listener. A completed upload
 * calls onAwardCompleted, which hides the mask and removes the fragment, while a failed upload
 * only removes the fragment. The share methods set the shared flag and show the mask. The flag is
 * saved across recreation, and the next onResume turns it into one onAwardCompleted call. Back
 * press removes a hosted fragment before falling back to the default behavior.
 */
package com.torberio.font.extended.campaign.ui.common.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorSet;
import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.ui.upload.UploadFragment;
import com.torberio.font.extended.campaign.ui.upload.UploadVoteFragment;
import com.torberio.font.ui.base.BaseActivity;

public class CampaignSocialBaseActivity extends BaseActivity implements Animator.AnimatorListener, UploadFragment.UploadListener, UploadVoteFragment.UploadListener {

    /**
     * This is the Bundle key under which the shared flag survives activity recreation.
     */
    public static final String SHARE_SAVE_KEY = "shared";

    protected View maskView;
    /**
     * The flag is set by either share method and cleared in onResume after the award completes.
     */
    private boolean shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            shared = savedInstanceState.getBoolean(SHARE_SAVE_KEY, false);
        } else {
            shared = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The mask is looked up on every resume. A layout without R.id.mask leaves it null, which
        // turns each mask method into a no-op.
        maskView = findViewById(R.id.mask);
        if (maskView != null) {
            maskView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAwardCompleted();
                    hideMask();
                }
            });
        }
        // The first resume after a share completes the award once, and then the flag is cleared so
        // later resumes do nothing.
        if (shared) {
            onAwardCompleted();
            shared = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SHARE_SAVE_KEY, shared);
        super.onSaveInstanceState(outState);
    }

    //签名组件上传动作
    public void upload(CampaignTopic campaignTopic, CampaignBean campaignBean) {
        UploadFragment uploadFragment = UploadFragment.upload(campaignTopic, campaignBean);
        uploadFragment.setUploadListener(this);
        // commitAllowingStateLoss lets the replacement happen even after the state has been saved,
        // at the cost of the fragment being lost if the activity is recreated.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_social, uploadFragment).commitAllowingStateLoss();
    }

    @Override
    public void onUploadCompleted(CampaignBean campaignBean) {
        onAwardCompleted();
    }

    @Override
    public void onUploadFailed(CampaignBean campaignBean) {
        // A failure removes the fragment but leaves the mask as it is.
        hideFragment();

    }


    //投票组件上传动作
    public void upload(CampaignTopic campaignTopic, VoteBean voteBean) {
        UploadVoteFragment uploadFragment = UploadVoteFragment.upload(campaignTopic, voteBean);
        uploadFragment.setUploadListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_social, uploadFragment).commitAllowingStateLoss();
    }

    @Override
    public void onUploadCompleted(VoteBean voteBean) {
        onAwardCompleted();
    }

    @Override
    public void onUploadFailed(VoteBean voteBean) {
        hideFragment();

    }


    //分享签名组件动作
    public void share(CampaignBean campaignBean) {
        shared = true;
        showMask();

    }

    //分享投票组件动作
    public void share(CampaignTopic campaignTopic, VoteBean voteBean) {
        shared = true;
        showMask();
    }

    public void onAwardCompleted() {
        hideMask();
        // This performs the same removal as hideFragment, preceded by hiding the mask.
        Fragment uploadFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_social);
        if (uploadFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(uploadFragment).commitAllowingStateLoss();
        }
    }
    protected void showMask() {
        if (maskView != null) {
            maskView.setVisibility(View.VISIBLE);
            // The share_mask_in resource is inflated and cast to AnimatorSet, so its root must be
            // a set.
            AnimatorSet animatorSet = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.anim.share_mask_in);
            animatorSet.setTarget(maskView);
            animatorSet.start();
        }

    }

    protected void hideMask() {
        if (maskView == null) return;
        maskView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When an animation that has this activity as its listener ends, the mask is hidden.
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private void hideFragment() {
        Fragment uploadFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_social);
        if (uploadFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(uploadFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // The mask is hidden first. If a fragment is hosted, only that fragment is removed and the
        // activity stays. Otherwise the default back behavior runs, unless the activity is already
        // finishing.
        hideMask();
        Fragment uploadFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_social);
        if (uploadFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(uploadFragment).commitAllowingStateLoss();
        } else if(!isFinishing()){
            super.onBackPressed();
        }
    }
}
