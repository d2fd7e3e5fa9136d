/*
 * Binds one topic's VoteBean entries to VoteView rows, with the same floor and top rules, keyed on
 * the sort type.
 */
package com.torberio.font.extended.campaign.ui.list.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.view.ViewMode;
import com.torberio.font.extended.campaign.view.VoteView;

import java.util.ArrayList;
import java.util.List;

public class VoteAdapter extends BaseAdapter {

    private CampaignTopic campaignTopic;
    protected List<VoteBean> voteBeans;
    private Context context;
    private String sortType;


    public VoteAdapter(Context context,CampaignTopic campaignTopic, String sortType){
        this.campaignTopic = campaignTopic;
        this.context = context;
        this.sortType = sortType;
        this.voteBeans = new ArrayList<VoteBean>();
    }

    /**
     * Replaces the backing list by reference, so later edits to the passed list appear after
     * notifyDataSetChanged.
     */
    public void setData(List<VoteBean> voteBeans){
        this.voteBeans= voteBeans;
    }

    @Override
    public int getCount() {
        return voteBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return voteBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id does not follow a vote when the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_campaign_vote, null);
        }

        // No holder is kept, so the VoteView is looked up on every bind, including for recycled
        // rows.
        VoteView voteView = (VoteView) convertView.findViewById(R.id.vote_view);
        voteView.setViewMode(ViewMode.LIST);

        if ("new".equals(sortType)) {
            voteView.setShowFloor(true);
        } else {
            voteView.setShowFloor(false);
        }

        // Reset before the check so a recycled row drops an earlier top marker; only the first
        // three of more than three "hot" entries are marked.
        voteView.setTop(false);
        if("hot".equals(sortType) && voteBeans.size() > 3 && position < 3){
            voteView.setTop(true);
        }

        VoteBean voteBean = voteBeans.get(position);
        voteView.setData(campaignTopic, voteBean);

        return convertView;
    }
}
