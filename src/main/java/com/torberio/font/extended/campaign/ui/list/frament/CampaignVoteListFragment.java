/*
 * Shows a paged list of vote posts for a campaign topic and keeps it current with posts made or
 * changed elsewhere. initListData binds voteBeans to the adapter, getUrl builds the request for
 * the current pageNo and sortType, and parseData merges a response into voteBeans and returns how
 * many items it added. A receiver for "has_new_post" puts newly posted votes at the top. A result
 * from the detail screen updates one post's comment count in place. Every change to voteBeans is
 * followed by notifyDataSetChanged.
 */
package com.torberio.font.extended.campaign.ui.list.frament;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torberio.font.base.AppInfo;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.torberio.font.extended.campaign.ui.detail.activity.CampaignVoteDetailActivity;
import com.torberio.font.extended.campaign.ui.list.adapter.VoteAdapter;
import com.torberio.font.extended.campaign.ui.produce.activity.CampaignVoteProduceActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignVoteListFragment extends CampaignListBaseFragment {

    private List<VoteBean> voteBeans;
    private VoteAdapter voteAdapter;

    private PageReceiver pageReceiver;

    public CampaignVoteListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        // onCreateView runs again each time the view is recreated, so the receiver is registered
        // only once per fragment instance; onDestroy unregisters it.
        if (pageReceiver == null) {
            registerReceiver();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    private void registerReceiver() {
        pageReceiver = new PageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("has_new_post");
        // Android 13 added the export flag; RECEIVER_NOT_EXPORTED accepts "has_new_post" only from
        // this app's own broadcasts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(pageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(pageReceiver, filter);
        }
    }

    private void unregisterReceiver() {
        getActivity().unregisterReceiver(pageReceiver);
    }

    @Override
    protected void initListData() {
        voteBeans = new ArrayList<>();
        voteAdapter = new VoteAdapter(getActivity(), campaignTopic, sortType);
        voteAdapter.setData(voteBeans);
        campaignLV.getRefreshableView().setAdapter(voteAdapter);
    }

    @Override
    protected String getUrl() {
        String uid = AppInfo.getInstance().getDeviceId();
        // Pages hold 20 items; the format is filled with sortType, page size, pageNo and device
        // id, in that order.
        return String.format(CampaignUrlConstants.CAMPAIGN_VOTE_LIST, sortType, 20, pageNo, uid);
    }

    @Override
    protected boolean isListEmpty() {
        return voteBeans.isEmpty();
    }

    /**
     * Returns the number of items added. It returns 0 for a non-success status, a missing or empty
     * data array, unparseable JSON, or a refresh that brings nothing new.
     */
    @Override
    protected int parseData(String result) {
        try {
            JSONObject dataObj = new JSONObject(result);
            if ("success".equals(dataObj.optString("status"))) {
                List<VoteBean> data = VoteBean.createListFrom(dataObj.optJSONArray("data"));
                if (data == null || data.isEmpty()) {
                    return 0;
                }
                // A refresh whose first item is not newer than the current first item brings nothing new
                boolean noNewData = pageNo <= 0 && !voteBeans.isEmpty()
                        && data.get(0).getCreatedTime() <= voteBeans.get(0).getCreatedTime();
                if (noNewData) {
                    // Puts pageNo back to lastPageNo, so the list and its page position stay as
                    // they were before this refresh.
                    pageNo = lastPageNo;
                    return 0;
                }
                // Newer data on page 0 replaces the whole list, and any other page appends. For
                // example, if the shown first item was created at 100 and the refreshed first item
                // at 150, the old items are cleared.
                if (pageNo == 0) {
                    voteBeans.clear();
                }
                // Each item from the server is stamped with this topic's id before it is stored.
                for (VoteBean bean : data) {
                    bean.setTopicId(campaignTopic.getId());
                }
                voteBeans.addAll(data);
                voteAdapter.notifyDataSetChanged();
                return data.size();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void goProduce() {
        if (!isAdded()) {
            return;
        }
        jumpToVoteProduce();
    }

    private void jumpToVoteProduce() {
        Intent intent = new Intent(getActivity(), CampaignVoteProduceActivity.class);
        intent.putExtra("extra_campaign_topic", campaignTopic);
        // Started through the activity, so the 1001 result goes to the activity, not to this
        // fragment's onActivityResult.
        getActivity().startActivityForResult(intent, 1001);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        super.onItemClick(adapterView, view, i, l);
        VoteBean bean = voteBeans.get(i);
        jumpToDetail(bean);
    }

    private void jumpToDetail(VoteBean bean) {
        Intent intent = new Intent(getActivity(), CampaignVoteDetailActivity.class);
        intent.putExtra("extra_campaign_topic", campaignTopic);
        intent.putExtra("vote_bean", bean);
        // Started on the fragment itself, so the 1003 result comes back to onActivityResult below.
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled detail screen leaves the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1003:
                if (data != null && data.hasExtra("vote_bean")) {
                    VoteBean bean = (VoteBean) data.getSerializableExtra("vote_bean");
                    updateView(bean);
                }
                break;
        }
    }

    /**
     * Matches posts by campaign id and updates only the first match. The adapter is notified only
     * when a match was found, so an id not in the list changes nothing.
     */
    private void updateView(VoteBean bean) {
        boolean needUpdate = false;
        for (VoteBean b : voteBeans) {
            if (b.getCampaignId() == bean.getCampaignId()) {
                b.setCommentNum(bean.getCommentNum());
                needUpdate = true;
                break;
            }
        }
        if (needUpdate) {
            voteAdapter.notifyDataSetChanged();
        }
    }

    /**
     * As an inner class, it changes the fragment's voteBeans and voteAdapter directly; onReceive
     * runs on the main thread.
     */
    private class PageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("has_new_post".equals(intent.getAction())) {
                // Broadcasts without a "vote_bean" extra are ignored.
                if (!intent.hasExtra("vote_bean")) {
                    return;
                }
                VoteBean newPost = (VoteBean) intent.getSerializableExtra("vote_bean");
                // The new post goes to position 0, so it shows first until the next page-0 load
                // replaces the list.
                voteBeans.add(0, newPost);
                voteAdapter.notifyDataSetChanged();
            }
        }
    }

}
