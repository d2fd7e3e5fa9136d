/*
 * Binds a list of campaign comments to ListView rows. setData keeps the caller's list, and changes
 * to it show after notifyDataSetChanged. getView inflates a row or reuses a recycled one, with its
 * child views cached in a ViewHolder tag, then fills in the avatar, name, time, reply prefix and
 * divider for the comment at that position.
 */
package com.torberio.font.extended.campaign.ui.detail.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.data.DataCenter;
import com.torberio.font.extended.campaign.bean.CampaignComment;
import com.torberio.font.extended.campaign.data.UserInfo;
import com.torberio.font.extended.campaign.utils.TimeFormatter;
import com.torberio.font.helper.ImageLoaderHelper;

import java.util.List;

public class CampaignCommentAdapter extends BaseAdapter {

    private Context context;
    private List<CampaignComment> campaignComments;

    public CampaignCommentAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the list reference without copying it and does not notify the list view, so callers
     * refresh the adapter themselves.
     */
    public void setData(List<CampaignComment> campaignComments) {
        this.campaignComments = campaignComments;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView can attach before any data arrives.
        return campaignComments == null ? 0 : campaignComments.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A holder is built only when a row is first inflated and is stored as the row's tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.campaign_comment_list, null);
            viewHolder = new ViewHolder();
            viewHolder.leftHolder = convertView.findViewById(R.id.left_holder);
            viewHolder.avatarIV = (ImageView) convertView.findViewById(R.id.iv_icon);
            viewHolder.nameTV = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.timeTV = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.commentTV = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.divider = convertView.findViewById(R.id.divider_lv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CampaignComment campaignComment = campaignComments.get(position);
        // A comment whose device id matches this device's id, ignoring case, is taken as the
        // user's own and shows the account head image if one is set. Other comments, and own
        // comments with no head URL, get a local avatar resource chosen from the nickname.
        if (DataCenter.get().getAppInfo().getDeviceId().equalsIgnoreCase(campaignComment.getDeviceId())){
            String headUrl = AccountInfo.getHeadUrl();
            if (headUrl != null) {
                ImageLoaderHelper.loadImage(viewHolder.avatarIV,headUrl,context);
            } else {
                viewHolder.avatarIV.setImageResource(UserInfo.getAvatarId(context, campaignComment.getNickname()));
            }
        } else {
            viewHolder.avatarIV.setImageResource(UserInfo.getAvatarId(context, campaignComment.getNickname()));
        }
        viewHolder.nameTV.setText(campaignComment.getNickname());
        viewHolder.timeTV.setText(TimeFormatter.formatTime(context, campaignComment.getCreatedTime()));

        // A comment shows as a reply only with a positive parent id and a non-empty parent
        // nickname. Then the formatted parent name is prefixed to the text, so parent id 0 or a
        // blank parent name gives plain text.
        if (campaignComment.getCommentParentId() > 0 && !TextUtils.isEmpty(campaignComment.getParentNickname())) {
            viewHolder.leftHolder.setVisibility(View.VISIBLE);
            String replayedName = String.format(context.getString(R.string.comment_person_with_semicolon), campaignComment.getParentNickname());
            String content = replayedName + campaignComment.getCommentContent();
            viewHolder.commentTV.setText(content);
        } else {
            // Rows are recycled, so both branches set the visibility and the text; otherwise a
            // reused row would keep the last comment's reply state.
            viewHolder.leftHolder.setVisibility(View.GONE);
            viewHolder.commentTV.setText(campaignComment.getCommentContent());
        }

        // Only the last row drops its divider; with three comments, positions 0 and 1 show it and
        // position 2 hides it.
        if (position == campaignComments.size() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return campaignComments.get(position);
    }

    private static class ViewHolder {
        View leftHolder;
        ImageView avatarIV;
        TextView nameTV;
        TextView timeTV;
        TextView commentTV;
        View divider;
    }

}
