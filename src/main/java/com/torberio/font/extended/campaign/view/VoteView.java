/*
 * Renders one vote post as a compound view: an author header, an optional image and text, one row
 * per choice, and browse, comment and vote counters. Callers pick a mode and flags through
 * setViewMode, setTop and setShowFloor, then call setData. setData caches the choices and total,
 * fills each part, and rebuilds the choice rows. Tapping a choice before voting updates the bean
 * and counters locally, redraws with animated percentage bars, then posts the vote, and undoes all
 * of it if the request fails. In LIST mode the comment area opens the vote detail screen.
 */
package com.torberio.font.extended.campaign.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torberio.font.R;
import com.torberio.font.base.AppInfo;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.bean.VoteChoice;
import com.torberio.font.extended.campaign.data.CampaignUrlConstants;
import com.torberio.font.extended.campaign.data.UserInfo;
import com.torberio.font.extended.campaign.ui.detail.activity.CampaignVoteDetailActivity;
import com.torberio.font.extended.campaign.utils.TimeFormatter;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.font.utils.LOG;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * Listens for clicks on the choice rows and the comment area. Each view keeps its own copy of the
 * total and the choice list, taken from the bound bean.
 */
public class VoteView extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private View infoLL;
    private ImageView avatarIV;
    private TextView nicknameTV;
    private TextView floorTV;
    private TextView timeTV;
    private TextView topVoteNumTV;
    private View hotIV;
    private final View awardIV;
    private ImageView voteIV;
    private TextView voteTV;
    private LinearLayout rootLL;
    private View socialLL;
    private TextView browseCountTV;
    private View commentRL;
    private TextView commentNumTV;
    private View voteRL;
    private TextView voteNumTV;

    private CampaignTopic campaignTopic;
    private VoteBean voteBean;

    /**
     * Defaults to DETAIL, but the header and social visibility only change once setViewMode is
     * called.
     */
    private ViewMode viewMode = ViewMode.DETAIL;
    /**
     * Read only by setHot during setData, so it must be set before setData to take effect.
     */
    private boolean top;
    /**
     * Read only while setData fills the header, so it must be set before setData.
     */
    private boolean showFloor = false;
    /**
     * Taken from the bean in getVoteInfo. voteSum is then kept in step with the bean's total when
     * a vote is cast or rolled back.
     */
    private List<VoteChoice> voteChoices;
    private int voteSum;
    /**
     * Bar colours from a resource array, picked by row position modulo the array length.
     */
    private int[] choiceColors;

    public VoteView(Context context) {
        this(context, null);
    }

    public VoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Inflating with this as root attaches the layout to the view, so the findViewById lookups
        // below resolve inside it.
        LayoutInflater.from(context).inflate(R.layout.campaign_vote, this);

        infoLL = findViewById(R.id.ll_info);
        avatarIV = (ImageView) findViewById(R.id.iv_avatar);
        nicknameTV = (TextView) findViewById(R.id.tv_nickname);
        topVoteNumTV = (TextView) findViewById(R.id.tv_num);
        floorTV = (TextView) findViewById(R.id.tv_floor);
        timeTV = (TextView) findViewById(R.id.tv_time);
        hotIV = findViewById(R.id.iv_hot);
        awardIV = findViewById(R.id.iv_award);

        voteIV = (ImageView) findViewById(R.id.iv_vote);
        voteTV = (TextView) findViewById(R.id.tv_vote);
        rootLL = (LinearLayout) findViewById(R.id.ll_choices);

        socialLL = findViewById(R.id.ll_social);
        browseCountTV = (TextView) findViewById(R.id.tv_browse_num);
        commentRL = findViewById(R.id.rl_comment);
        commentNumTV = (TextView) findViewById(R.id.tv_comment);
        voteRL = findViewById(R.id.rl_like);
        voteNumTV = (TextView) findViewById(R.id.tv_like);

        choiceColors = context.getResources().getIntArray(R.array.vote_choices);
    }

    public void setViewMode(ViewMode mode) {
        viewMode = mode;

        // Everything is reset to visible first, so a view switched from MINE to LIST does not keep
        // its hidden header.
        infoLL.setVisibility(VISIBLE);
        socialLL.setVisibility(VISIBLE);
        topVoteNumTV.setVisibility(VISIBLE);

        // LIST hides the top vote label, MINE hides the header and that label, and DETAIL hides
        // the social bar.
        switch (viewMode) {
            case LIST:
                topVoteNumTV.setVisibility(GONE);
                break;
            case MINE:
                infoLL.setVisibility(GONE);
                topVoteNumTV.setVisibility(GONE);
                break;
            case DETAIL:
                socialLL.setVisibility(GONE);
                break;
        }
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setShowFloor(boolean showFloor) {
        this.showFloor = showFloor;
    }

    /**
     * getVoteInfo has to run first, because setVoteNum and setVoteChoices read voteSum and
     * voteChoices. viewMode should already be set, since the listeners, row backgrounds and image
     * size depend on it.
     */
    public void setData(CampaignTopic campaignTopic, VoteBean voteBean) {
        this.campaignTopic = campaignTopic;
        this.voteBean = voteBean;

        getVoteInfo();
        setVoteTitle();
        setBrowseCountTV();
        setCommentNum();
        setVoteNum();
        setHot();
        setVoteBody();
        setVoteChoices(false);
        setListeners();
    }

    private void setListeners() {
        // Backgrounds are reset to white on every bind. Only LIST then gets the comment click
        // listener and the pressable background.
        commentRL.setBackgroundResource(android.R.color.white);
        voteRL.setBackgroundResource(android.R.color.white);
        switch (viewMode) {
            case LIST:
                commentRL.setOnClickListener(this);
                commentRL.setBackgroundResource(R.drawable.campaign_btn_bg_selector);
                break;
            case DETAIL:
                break;
            case MINE:
                break;
        }
    }

    private void getVoteInfo() {
        voteChoices = voteBean.getChoices();
        voteSum = voteBean.getTotalVoteCount();
    }

    private void setVoteTitle() {
        nicknameTV.setText(voteBean.getNickname());
        timeTV.setText(TimeFormatter.formatTime(context, voteBean.getCreatedTime()));

        String headUrl = AccountInfo.getHeadUrl();
        // For the user's own post, the account's current head URL is shown. Otherwise the post's
        // head icon is used, and if that is empty, a local avatar resource from UserInfo.
        if (headUrl != null && AccountInfo.isMe(voteBean)) {
            ImageLoaderHelper.loadAvatar(avatarIV, headUrl, context);
        } else {
            String headIcon = voteBean.getHeadIcon();
            if (!TextUtils.isEmpty(headIcon)) {
                ImageLoaderHelper.loadAvatar(avatarIV, headIcon, context);
            } else {
                avatarIV.setImageResource(UserInfo.getAvatarId(context, voteBean));
            }
        }
        // The floor label appears only when enabled and the floor is positive, so floor 0 stays
        // hidden even with showFloor on.
        if (showFloor && voteBean.getFloor() > 0) {
            floorTV.setText(String.format(context.getString(R.string.campaign_floor), voteBean.getFloor()));
            floorTV.setVisibility(VISIBLE);
        } else {
            floorTV.setVisibility(GONE);
        }
    }

    private void setBrowseCountTV() {
        browseCountTV.setText(String.valueOf(voteBean.getBrowseNum()));
    }

    private void setCommentNum() {
        updateCommentNum(voteBean.getCommentNum());
    }

    private void setVoteNum() {
        updateVoteNum(voteSum);
    }

    public void updateCommentNum(int num) {
        commentNumTV.setText(String.valueOf(num));
    }

    public void updateVoteNum(int num) {
        // Writes the same count to the top label and the social counter, so callers can refresh
        // both after a vote.
        topVoteNumTV.setText(String.format(getResources().getString(R.string.vote_num), num));
        voteNumTV.setText(String.valueOf(num));
        voteNumTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.campaign_vote_list_num, 0, 0, 0);
    }

    private void setHot() {
       if (top) {
            hotIV.setVisibility(VISIBLE);
        } else {
            hotIV.setVisibility(GONE);
        }

        if (voteBean.isAward()) {
            awardIV.setVisibility(VISIBLE);
        } else {
            awardIV.setVisibility(GONE);
        }
    }

    private void setVoteBody() {
        if (TextUtils.isEmpty(voteBean.getImageUrl())) {
            voteIV.setVisibility(GONE);
        } else {
            voteIV.setVisibility(VISIBLE);

            float ratio;
            // The aspect ratio comes from the known image size, otherwise a fixed fallback is
            // used. For example, 800x600 gives 1.333.
            if (voteBean.getImageWidth() > 0 && voteBean.getImageHeight() > 0) {
                ratio = voteBean.getImageWidth() * 1.0f / voteBean.getImageHeight();
            } else {
                ratio = 1.1129f;
            }

            // The height is capped at 345dp. An unknown height of 0 falls back to the full 345dp.
            int height = Math.min(voteBean.getImageHeight(), DisplayUtil.dip2px(context, 345));
            if (height == 0) {
                height = DisplayUtil.dip2px(context, 345);
            }
            int width = (int) (height * ratio);

            // The available width is the screen width minus 67.5dp. A wider result is clamped and
            // the height recomputed to keep the ratio. For example, on a 1080px screen at density
            // 3 this is about 878px. An 800x600 image stays at 800x600 in LIST, but DETAIL
            // stretches it to about 878x658.
            int ivW = DisplayUtil.getDW(context) - DisplayUtil.dip2px(context, 67.5f);
            if (width > ivW) {
                width = ivW;
                height = (int) (width / ratio);
            }

            // in detail mode the image always fills the available width
            switch (viewMode) {
                case LIST:
                    break;
                case DETAIL:
                    width = ivW;
                    height = (int) (width / ratio);
                    break;
                case MINE:
                    break;
            }

            // Reuses the params from the inflated layout, changing only the size.
            ViewGroup.LayoutParams layoutParams = voteIV.getLayoutParams();
            layoutParams.height = height;
            layoutParams.width = width;
            voteIV.setLayoutParams(layoutParams);

            Glide.with(context).load(voteBean.getImageUrl()).placeholder(R.color.campaign_post_bg).error(R.color.campaign_post_bg).into(voteIV);
        }

        if (TextUtils.isEmpty(voteBean.getText())) {
            voteTV.setVisibility(GONE);
        } else {
            voteTV.setVisibility(VISIBLE);

            voteTV.setText(voteBean.getText());
        }
    }

    public View getShareCampagnImg(){
        return voteIV;
    }

    /**
     * Rows are removed and rebuilt on every call. The counter i is the row position, used for the
     * colour, the chosen marker and the last-row remainder.
     */
    private void setVoteChoices(boolean isAnim) {
        rootLL.removeAllViews();
        // Null choices leave the container empty.
        if (voteChoices == null) {
            return;
        }
        int percentSum = 0;
        int i = 0;

        for (VoteChoice choice : voteChoices) {
            View view = addChoice();
            rootLL.addView(view);
            setVoteKey(choice, view, i);

            // Once voted, rows show percentages. Before voting, rows become clickable.
            if (voteBean.isVoted()) {
                percentSum = setVoteValueIfVoted(i, percentSum, choice, view, isAnim);
            } else {
                setVoteValueIfNotVoted(choice, view);
            }
            i++;
        }
    }

    private View addChoice() {
        View view = View.inflate(context, R.layout.campaign_rl_vote, null);
        int height = DisplayUtil.dip2px(context, 50);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(layoutParams);
        // Rows start with the unselected background. Only rows that can still be voted on outside
        // MINE get the pressable one.
        view.findViewById(R.id.rl_choice).setBackgroundResource(R.drawable.list_item_unselected);

        if (viewMode != ViewMode.MINE && !voteBean.isVoted()) {
            view.findViewById(R.id.rl_choice).setBackgroundResource(R.drawable.list_item_btn_bg);
        }

        return view;
    }

    private void setVoteKey(VoteChoice choice, View view, int textType) {
        ((TextView)view.findViewById(R.id.tv_choice)).setText(choice.getName());
    }

    private int setVoteValueIfVoted(int index, int percentSum, VoteChoice choice, View view, boolean isAnim) {
        ProgressView progressView = (ProgressView)view.findViewById(R.id.pv_percent);
        TextView tvPercent = (TextView)view.findViewById(R.id.tv_percent);

        // The row position is compared with the bean's stored choice to put the voted icon on the
        // chosen row.
        if (index == voteBean.getChoice()) {
            tvPercent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.campaign_voted, 0, 0, 0);
        } else {
            tvPercent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        // The modulo cycles colours. With five colours, row 6 (index 5) reuses the first.
        progressView.setProgressColor(choiceColors[index % choiceColors.length]);
        percentSum = setVotePercent(index, percentSum, choice, progressView, tvPercent, isAnim);
        tvPercent.setVisibility(VISIBLE);
        progressView.setVisibility(VISIBLE);

        return percentSum;
    }

    private int setVotePercent(int index, int percentSum, VoteChoice choice, ProgressView progressView, TextView tvPercent, boolean isAnim) {
        int percent;
        // Rows other than the last are truncated and summed, and the last row gets 100 minus that
        // sum, so the shown values add to 100. For example, counts 1, 1 and 1 with a total of 3
        // give 33, 33 and 34. A zero total shows 0 on every row.
        if (voteSum == 0) {
            percent = 0;
        } else if (index != voteChoices.size() - 1) {
            percent = (int) (choice.getCount() * 100f / voteSum);
            percentSum += percent;
        } else {
            percent = 100 - percentSum;
        }

        tvPercent.setText(String.format(context.getString(R.string.vote_percent), percent));
        // Without animation, the bar's position is set straight to the percent. With animation,
        // the position starts at 0 before start() is called.
        if (!isAnim) {
            progressView.setProgress(percent);
            progressView.setPosition(percent);
        } else {
            progressView.setProgress(percent);
            progressView.setPosition(0);
            progressView.start();
        }

        return percentSum;
    }

    private void setVoteValueIfNotVoted(VoteChoice choice, View view) {
        View rlChoice = view.findViewById(R.id.rl_choice);
        // The tag holds the choice's own index, which onClick parses back. MINE rows get no
        // listener, so they stay read-only.
        rlChoice.setTag(choice.getIndex());
        if (viewMode != ViewMode.MINE) {
            rlChoice.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_choice:
                XMTracker.onEvent(context, "zh_campaign_click_vote");
                // The parsed tag is used below as a position in voteChoices.
                int i = Integer.parseInt(String.valueOf(v.getTag()));
                // Counts, the chosen index and the voted flag are changed on the bean before the
                // request is sent. A failed request changes them back.
                final VoteBean votedBean = voteBean;
                // Saved so a failed request can restore the earlier choice.
                final int previousChoice = votedBean.getChoice();
                voteSum++;
                final VoteChoice choice = voteChoices.get(i);
                choice.setCount(choice.getCount() + 1);
                voteBean.setTotalVoteCount(voteSum);
                voteBean.setChoice(choice.getIndex());
                voteBean.setVoted(true);

                setVoteNum();
                // Redraws animated. The rebuilt rows are in voted state, so they no longer take
                // clicks.
                setVoteChoices(true);

                // The URL is built from the campaign id, the choice index and the device id.
                String url = String.format(CampaignUrlConstants.CAMPAIGN_POST_VOTE_URL, String.valueOf(voteBean.getCampaignId()), choice.getIndex(), AppInfo.getInstance().getDeviceId());
                // Connect and read timeouts of 5 seconds. A timeout ends in onError.
                OkHttpUtils.post().url(url).build()
                        .connTimeOut(5000).readTimeOut(5000)
                        .execute(new StringCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Reverses the local changes: the choice count and total each drop
                                // by one, and the earlier choice and the unvoted state come back.
                                choice.setCount(choice.getCount() - 1);
                                votedBean.setTotalVoteCount(votedBean.getTotalVoteCount() - 1);
                                votedBean.setChoice(previousChoice);
                                votedBean.setVoted(false);
                                // The counters and rows are refreshed without animation only while
                                // the same bean is still bound.
                                if (votedBean == voteBean) {
                                    voteSum = votedBean.getTotalVoteCount();
                                    setVoteNum();
                                    setVoteChoices(false);
                                }
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                // On success, only the response is logged, since the local state
                                // already shows the vote.
                                LOG.d("result is " + response);
                            }
                        });
                break;
            case R.id.rl_comment:
                // Only reachable in LIST, where setListeners attaches this listener. Opens the
                // detail screen with the topic, the bean and edit mode set to true.
                XMTracker.onEvent(context, "zh_campaign_list_go_comment", campaignTopic.getTitle());
                Intent intent = new Intent(context, CampaignVoteDetailActivity.class);
                intent.putExtra("extra_campaign_topic", campaignTopic);
                intent.putExtra("vote_bean", voteBean);
                intent.putExtra("edit_mode", true);
                context.startActivity(intent);
                break;
        }
    }
}
