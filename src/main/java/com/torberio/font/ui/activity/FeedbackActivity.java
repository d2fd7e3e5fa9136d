/*
 * Hosts the feedback conversation screen. It places a FeedbackFragment for the intent's
 * "conversation_id" into the container and writes contact remarks to the user info held by a
 * FeedbackAgent. The fragment is added only on a fresh start. After recreation, the one the
 * fragment manager restored is looked up instead, so mFeedbackFragment points at the displayed
 * instance.
 */
package com.torberio.font.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;
import com.umeng.fb.model.UserInfo;
import com.torberio.font.R;
import com.torberio.font.ui.base.BaseActivity;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

    private FeedbackFragment mFeedbackFragment;
    private FeedbackAgent mFeedbackAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.torberio.font.R.layout.activity_feedback);
        initActionBar();
        // Adding the fragment again on recreation would stack a second copy over the restored one.
        if (savedInstanceState == null) {
            String conversationId = getIntent().getStringExtra("conversation_id");
            mFeedbackFragment = FeedbackFragment.newInstance(conversationId);
            getSupportFragmentManager().beginTransaction().add(com.torberio.font.R.id.container, mFeedbackFragment).commitAllowingStateLoss();
        } else {
            mFeedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(com.torberio.font.R.id.container);
        }
        // Must be created before saveContact, which reads and writes through this agent.
        mFeedbackAgent = new FeedbackAgent(getApplicationContext());
        saveContact();
    }

    public void initActionBar() {
        setTitle(getString(com.torberio.font.R.string.feed_back));
    }

    /**
     * Reads the agent's user info and merges a "UserCode" entry into its remark map, creating the
     * map only when it is null so existing remarks are kept. It then stores the info back. This
     * runs on create and again on destroy.
     */
    private void saveContact() {
        final UserInfo userInfo = mFeedbackAgent.getUserInfo();

        if (null != "") {
            Map<String, String> contact = userInfo.getRemark();
            if (contact == null) {
                contact = new HashMap<String, String>();
            }
            contact.put("UserCode","");
            userInfo.setRemark(contact);
        }

        mFeedbackAgent.setUserInfo(userInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only asks the existing fragment to refresh; the new intent's extras are not read.
        mFeedbackFragment.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        saveContact();
    }
}
