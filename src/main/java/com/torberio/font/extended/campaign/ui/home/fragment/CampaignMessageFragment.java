/*
 * Shows the campaign message list. onCreateView copies the data center's messages into a local
 * list for the adapter and registers a receiver for the message-changed action on the activity.
 * That list is re-sorted and redrawn on each such broadcast and on each resume. Tapping a
 * picture/text or vote message starts a background database update of its bean and opens its
 * detail screen. If the message was unread, it is then marked read and the same broadcast is sent,
 * so every listener refreshes. The receiver is unregistered in onDestroy.
 */
package com.torberio.font.extended.campaign.ui.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignBaseMessage;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignPicOrTextMessage;
import com.torberio.font.extended.campaign.bean.CampaignVoteMessage;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.db.PicTextSQLHelper;
import com.torberio.font.extended.campaign.db.VoteSQLHelper;
import com.torberio.font.extended.campaign.ui.home.adapter.CampaignMessageAdapter;
import com.torberio.font.helper.BroadcastHelper;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignMessageFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private View parentView;

    private TextView campaignEmptyMessageTV;
    private ListView campaignMessageLV;

    /**
     * A local list holding the same message objects as the data center, so read flags set here are
     * seen there. Messages added later appear only when the view is rebuilt.
     */
    private final List<CampaignBaseMessage> newCampaignBaseMessageList = new ArrayList<CampaignBaseMessage>();

    private CampaignMessageAdapter campaignMessageAdapter;

    private CampaignMessageReceiver campaignMessageReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_campaign_message, null);
        campaignEmptyMessageTV = (TextView) parentView.findViewById(R.id.tv_campaign_empty_message);
        campaignMessageLV = ((ListView) parentView.findViewById(R.id.lv_campaign_message));
        // The empty-message text shows whenever the adapter has no rows.
        campaignMessageLV.setEmptyView(campaignEmptyMessageTV);

        campaignMessageAdapter = new CampaignMessageAdapter(getActivity());
        campaignMessageLV.setAdapter(campaignMessageAdapter);
        campaignMessageLV.setOnItemClickListener(this);
        // Cleared before refilling so a rebuilt view does not list each message twice.
        newCampaignBaseMessageList.clear();
        newCampaignBaseMessageList.addAll(CampaignDataCenter.getInstance().getCampaignMessageList());
        campaignMessageAdapter.setData(newCampaignBaseMessageList);
        // Registered only once per fragment instance, even if the view is rebuilt, and kept until
        // onDestroy.
        if (campaignMessageReceiver == null) {
            registerCampaignMessageReceiver();
        }
        return parentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!newCampaignBaseMessageList.isEmpty()) {
            // Sorts by the messages' own natural ordering, and only when there is something to
            // sort.
            Collections.sort(newCampaignBaseMessageList);
            campaignMessageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(campaignMessageReceiver);
    }

    private void registerCampaignMessageReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_campaign_message_changed");
        campaignMessageReceiver = new CampaignMessageReceiver();
        getActivity().registerReceiver(campaignMessageReceiver,intentFilter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CampaignBaseMessage campaignMessage = newCampaignBaseMessageList.get(position);
        // Tracks whether the message is one of the two known types; any other type is neither
        // opened nor marked read.
        boolean valid = true;
        if (campaignMessage instanceof CampaignPicOrTextMessage) {
            CampaignBean campaignBean = ((CampaignPicOrTextMessage) campaignMessage).getCampaignBean();
            updateDB(campaignBean);
            campaignBean.goDetail(getActivity());
        } else if (campaignMessage instanceof CampaignVoteMessage) {
            VoteBean voteBean = ((CampaignVoteMessage)campaignMessage).getVoteBean();
            updateDB(voteBean);
            voteBean.goDetail(getActivity());
        } else {
            valid = false;
        }
        // Broadcasts only when the message goes from unread to read, so repeat taps send nothing.
        // This fragment's own receiver also gets the broadcast, then re-sorts and redraws.
        if (!campaignMessage.isRead() && valid) {
            campaignMessage.setIsRead(true);
            BroadcastHelper.sendBroadcast(getActivity(),"action_campaign_message_changed");
        }

        // Logged on every tap, whatever the message type.
        XMTracker.onEvent(getActivity(), "zh_campaign_view_message");
    }

    /**
     * A new helper is made for each update, and the write runs in doInBackground, off the main
     * thread.
     */
    private void updateDB(final CampaignBean campaignBean) {
        //更新数据库
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                PicTextSQLHelper picTextSQLHelper = new PicTextSQLHelper(getActivity());
                picTextSQLHelper.update(campaignBean);
                return null;
            }
        }.execute();
    }

    /**
     * Same pattern as the picture/text update, using the vote table helper.
     */
    private void updateDB(final VoteBean voteBean) {
        //更新数据库
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                VoteSQLHelper voteSQLHelper = new VoteSQLHelper(getActivity());
                voteSQLHelper.update(voteBean);
                return null;
            }
        }.execute();
    }

    /**
     * Re-sorts the shared local list and redraws on each message-changed broadcast, whether this
     * fragment or another part of the app sent it.
     */
    private class CampaignMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action_campaign_message_changed".equals(intent.getAction())) {
                Collections.sort(newCampaignBaseMessageList);
                campaignMessageAdapter.notifyDataSetChanged();
            }
        }
    }
}
