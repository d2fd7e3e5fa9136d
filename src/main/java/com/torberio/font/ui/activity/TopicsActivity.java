/*
 * Hosts a CampaignMineFragment in R.id.content_frame and passes it a mode taken from the intent.
 * Mode 1 sets the topics title and mode 2 the votes title, each also copied into the fragment's
 * bundle. Any other mode leaves the title unchanged and gives the fragment an empty bundle.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.ui.home.fragment.CampaignMineFragment;
import com.torberio.font.ui.base.BaseActivity;

public class TopicsActivity extends BaseActivity {

    CampaignMineFragment campaignMineFragment;
    /**
     * -1 survives only when getIntent returns null; a missing extra yields 0 instead.
     */
    private int mode = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            mode = intent.getIntExtra("mode",0);
        }
        setContentView(R.layout.activity_topics);
        Bundle bundle = new Bundle();
        if (mode == 1) {
            bundle.putInt("mode", 1);
            setTitle(getString(R.string.pc_topics));
        } else if (mode == 2){
            bundle.putInt("mode", 2);
            setTitle(getString(R.string.pc_votes));
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        campaignMineFragment = CampaignMineFragment.newInstance(bundle);
        // The "exercise" tag lets the fragment be found again with findFragmentByTag.
        fragmentTransaction.replace(R.id.content_frame, campaignMineFragment, "exercise");
        // Unlike commit, this does not throw if the activity's state has already been saved; the
        // transaction may then be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();
    }

}
