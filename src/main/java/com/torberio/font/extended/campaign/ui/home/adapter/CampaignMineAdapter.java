/*
 * Shows the user's own campaign posts and votes in one list. For each BaseBean it looks up the
 * topic through CampaignDataCenter, puts the formatted topic title and the item time in the row
 * header, and then shows a CampaignView for a CampaignBean or a VoteView for a VoteBean. Both
 * views run in MINE mode with the floor number and top marker off. It holds the caller's list and
 * caches row views in a ViewHolder tag.
 */
package com.torberio.font.extended.campaign.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.BaseBean;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.utils.TimeFormatter;
import com.torberio.font.extended.campaign.view.CampaignView;
import com.torberio.font.extended.campaign.view.ViewMode;
import com.torberio.font.extended.campaign.view.VoteView;

import java.util.List;

public class CampaignMineAdapter extends BaseAdapter {

    private List<BaseBean> baseBeans;
    private Context context;

    public CampaignMineAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BaseBean> baseBeans) {
        this.baseBeans = baseBeans;
    }

    @Override
    public int getCount() {
        // No list set yet means zero rows.
        return baseBeans == null ? 0 : baseBeans.size();
    }

    @Override
    public BaseBean getItem(int position) {
        return baseBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and tagged with a holder; recycled rows already carry one.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_campaign_mine, null);

            ViewHolder viewHolder = new ViewHolder();
            viewHolder.topicTV = (TextView) convertView.findViewById(R.id.tv_topic);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.campaignView = (CampaignView) convertView.findViewById(R.id.campaign_view);
            viewHolder.voteView = (VoteView) convertView.findViewById(R.id.vote_view);
            convertView.setTag(viewHolder);
        }

        // Read for new and recycled rows alike, since the inflate branch has already set the tag.
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        BaseBean baseBean = baseBeans.get(position);
        // The bean holds only a topic id; the topic object comes from the shared data center and
        // supplies the title for the header and the data for the embedded view.
        CampaignTopic campaignTopic = CampaignDataCenter.getInstance().getCampaignTopic(baseBean.getTopicId());
        String topicNameSet = String.format(context.getString(R.string.campaign_topic_name), campaignTopic.getTitle());
        viewHolder.topicTV.setText(topicNameSet);
        viewHolder.timeTV.setText(TimeFormatter.formatTime(context,baseBean.getCreatedTime()));

        // Each branch sets the visibility of both embedded views, because a recycled row may last
        // have shown the other type. For example, a row that showed a vote and now gets a
        // CampaignBean hides its VoteView and shows its CampaignView.
        if (baseBean instanceof CampaignBean) {
            viewHolder.voteView.setVisibility(View.GONE);
            viewHolder.campaignView.setVisibility(View.VISIBLE);

            // Shows the post in the MINE layout with the floor number and the top marker off.
            viewHolder.campaignView.setViewMode(ViewMode.MINE);
            viewHolder.campaignView.setShowFloor(false);
            viewHolder.campaignView.setTop(false);

            // set data
            CampaignBean campaignBean = (CampaignBean) baseBean;
            viewHolder.campaignView.setData(campaignTopic,campaignBean);
        } else if (baseBean instanceof VoteBean) {
            viewHolder.campaignView.setVisibility(View.GONE);
            viewHolder.voteView.setVisibility(View.VISIBLE);
            viewHolder.voteView.setViewMode(ViewMode.MINE);
            viewHolder.voteView.setShowFloor(false);
            viewHolder.voteView.setTop(false);
            // set data
            VoteBean voteBean = (VoteBean) baseBean;
            viewHolder.voteView.setData(campaignTopic,voteBean);
        }
        return convertView;
    }

    private static class ViewHolder {
        TextView topicTV;
        TextView timeTV;
        CampaignView campaignView;
        VoteView voteView;
    }

}
