/*
 * Binds one topic's CampaignBean entries to CampaignView rows and reuses recycled rows through a
 * ViewHolder kept in the row's tag. The sort type given at construction decides, per row, whether
 * the floor is shown ("new") and whether the first rows are marked as top ("hot").
 */
package com.torberio.font.extended.campaign.ui.list.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.view.CampaignView;
import com.torberio.font.extended.campaign.view.ViewMode;

import java.util.ArrayList;
import java.util.List;

public class CampaignListAdapter extends BaseAdapter {

    private Context context;
    private CampaignTopic campaignTopic;
    private String sortType;
    protected List<CampaignBean> campaignBeans;

    public CampaignListAdapter(Context context,CampaignTopic campaignTopic, String sortType){
        this.context = context;
        this.campaignTopic = campaignTopic;
        this.sortType = sortType;
        this.campaignBeans = new ArrayList<CampaignBean>();
    }

    /**
     * Replaces the backing list by reference, so a caller that later edits the same list only
     * needs notifyDataSetChanged.
     */
    public void setData(List<CampaignBean> data){
        this.campaignBeans = data;
    }

    @Override
    public int getCount() {
        return campaignBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return campaignBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the campaign id, not the position.
        return campaignBeans.get(position).getCampaignId();

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // A new row is inflated and its child views are cached in a ViewHolder; recycled rows read
        // the holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_campaign, null);
            viewHolder = new ViewHolder();
            viewHolder.campaignView = (CampaignView) convertView.findViewById(R.id.campaign_view);
            viewHolder.dividerView = convertView.findViewById(R.id.divider);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.campaignView.setViewMode(ViewMode.LIST);

        if ("new".equals(sortType)) {
            viewHolder.campaignView.setShowFloor(true);
        } else {
            viewHolder.campaignView.setShowFloor(false);
        }

        CampaignBean campaignBean = campaignBeans.get(position);
        // Reset first because a recycled row may still be marked from an earlier position.
        viewHolder.campaignView.setTop(false);
        // Only lists longer than three get top markers: with 4 items, positions 0, 1 and 2 are
        // top; with exactly 3 items, none are.
        if("hot".equals(sortType) && campaignBeans.size() > 3 && position < 3){
            viewHolder.campaignView.setTop(true);
        }
        viewHolder.campaignView.setData(campaignTopic, campaignBean);

        // The last row hides its divider; the others set it visible again, since rows are reused.
        if (position == campaignBeans.size() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        CampaignView campaignView;
        View dividerView;
    }
}
