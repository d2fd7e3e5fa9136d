package com.torberio.font.extended.campaign.ui.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignBaseMessage;
import com.torberio.font.helper.ImageLoaderHelper;

import java.util.List;

/**
 * Adapter for the campaign message list. It keeps no view holder, so the child views are looked up
 * again on every getView.
 */
public class CampaignMessageAdapter extends BaseAdapter {

    private Context context;
    private List<CampaignBaseMessage> campaignMessageList;

    public CampaignMessageAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CampaignBaseMessage> campaignMessageList) {
        this.campaignMessageList = campaignMessageList;
    }

    @Override
    public int getCount() {
        // A null list, as before setData, counts as empty.
        return campaignMessageList == null ? 0 : campaignMessageList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return campaignMessageList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.campaign_list_message, null);
        }

        ImageView topicIV = (ImageView) convertView.findViewById(R.id.iv_campaign_topic);
        TextView messageTitleTV = (TextView) convertView.findViewById(R.id.tv_campaign_message_title);
        TextView messageTV = (TextView) convertView.findViewById(R.id.tv_campaign_message_num);

        // set data
        CampaignBaseMessage campaignBaseMessage = campaignMessageList.get(position);
        // The topic image is loaded only when the URL is non-empty. Otherwise the image view is
        // hidden.
        if (!TextUtils.isEmpty(campaignBaseMessage.getMessageImageUrl())) {
            ImageLoaderHelper.loadImage(topicIV,campaignBaseMessage.getMessageImageUrl(),context);
        } else {
            topicIV.setVisibility(View.GONE);
        }
        messageTitleTV.setText(campaignBaseMessage.getMessageTitle());
        messageTV.setText(campaignBaseMessage.getMessage(context));

        // Gray if read, otherwise campaign_message_title for title and colorPrimary for content
        if (!campaignBaseMessage.isRead()) {
            // Colors are set in both branches, because a reused row would otherwise keep the read
            // or unread colors of the message it last showed.
            messageTitleTV.setTextColor(context.getResources().getColor(R.color.campaign_message_title));
            messageTV.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            messageTitleTV.setTextColor(context.getResources().getColor(R.color.campaign_message_read));
            messageTV.setTextColor(context.getResources().getColor(R.color.campaign_message_read));
        }
        return convertView;
    }
}
