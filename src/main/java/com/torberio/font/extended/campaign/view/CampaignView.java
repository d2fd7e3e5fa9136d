/*
 * Renders one campaign post as a card showing the author avatar, nickname, time, an optional floor
 * label, the text, the image, and counts of views, comments and likes. Callers set the view mode,
 * the top flag and the floor flag, then call setData, which reads those flags, so they must be set
 * first. In LIST mode the like and comment rows get click handlers. A like tap toggles the bean
 * locally, refreshes the label and sends a request, while a comment tap opens the detail screen
 * with the topic and bean. animLike plays a like overlay on the image, guarded by flags that the
 * animation callbacks keep up to date.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorInflater;
import com.nineoldandroids.animation.AnimatorSet;
import com.torberio.font.R;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.data.UserInfo;
import com.torberio.font.extended.campaign.helper.CampaignLikeRequestHelper;
import com.torberio.font.extended.campaign.ui.detail.activity.CampaignPicOrTextDetailActivity;
import com.torberio.font.extended.campaign.utils.TimeFormatter;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.module.tracker.XMTracker;

public class CampaignView extends RelativeLayout implements View.OnClickListener, Animator.AnimatorListener {

    private Context context;
    private final View hotIV;
    private final ImageView avatarIV;
    private final TextView nameTV;
    private final View awardIV;
    private TextView floorTV;
    private final TextView timeTV;
    private final View campaignRL;
    private final ImageView campaignIV;
    private ImageView likeToastIV;
    private final TextView descTV;
    private View likeRL;
    private TextView likeTV;
    private View commentRL;
    private TextView commentTV;
    private TextView browseCountTV;
    private CampaignBean campaignBean;
    /**
     * Read by setHot during setData to show or hide the hot marker.
     */
    private boolean top;
    /**
     * Read by setData; the floor label can show only when this is true.
     */
    private boolean showFloor = false;
    private CampaignTopic campaignTopic;
    /**
     * True from the start to the end of the like animation, so animLike cannot start a second run
     * while one is playing.
     */
    private boolean likeToastOn;
    /**
     * Set by setData: true only when the post has an image for the overlay to sit on.
     */
    private boolean likeToastEnable;
    private View infoLL;
    private View socialLL;
    /**
     * Defaults to DETAIL in the constructor; it picks the layout rules in setData and decides in
     * setListeners whether clicks are handled.
     */
    private ViewMode viewMode;

    public CampaignView(Context context) {
        this(context, null);
    }

    public CampaignView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CampaignView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.campaign_view,this);
        infoLL = view.findViewById(R.id.ll_info);
        avatarIV = (ImageView) view.findViewById(R.id.iv_avatar);
        nameTV = (TextView) view.findViewById(R.id.tv_nickname);
        hotIV = view.findViewById(R.id.iv_hot);
        awardIV = view.findViewById(R.id.iv_award);
        floorTV = (TextView) view.findViewById(R.id.tv_floor);
        timeTV = (TextView) view.findViewById(R.id.tv_time);
        campaignRL = view.findViewById(R.id.rl_campaign);
        campaignIV = (ImageView) view.findViewById(R.id.iv_campaign);
        likeToastIV = (ImageView) view.findViewById(R.id.iv_like_toast);
        descTV = (TextView) view.findViewById(R.id.tv_desc);
        socialLL = view.findViewById(R.id.ll_social);
        browseCountTV = (TextView) view.findViewById(R.id.tv_browse_num);
        commentRL = view.findViewById(R.id.rl_comment);
        commentTV = (TextView) view.findViewById(R.id.tv_comment);
        likeRL = view.findViewById(R.id.rl_like);
        likeTV = (TextView) view.findViewById(R.id.tv_like);
        viewMode = ViewMode.DETAIL;
    }

    public void setViewMode(ViewMode viewMode){
        this.viewMode = viewMode;
    }

    public void setTop(boolean top) {
        this.top = top;
    }

    public void setShowFloor(boolean showFloor) {
        this.showFloor = showFloor;
    }

    /**
     * Binds every widget from the bean. campaignTopic must be non-null, since its showText flag
     * decides whether the description shows and its title tags the tracking events on click.
     */
    public void setData(CampaignTopic campaignTopic,CampaignBean campaign) {
        this.campaignTopic = campaignTopic;
        campaignBean = campaign;
        nameTV.setText(campaign.getNickname());
        timeTV.setText(TimeFormatter.formatTime(context, campaign.getCreatedTime()));

        // Own posts prefer the account's head URL when one is set; other posts use the bean's head
        // icon, and with none fall back to a bundled avatar resource chosen by UserInfo.
        final String avatarUrl = AccountInfo.getHeadUrl();
        if (avatarUrl != null && AccountInfo.isMe(campaign)) {
            ImageLoaderHelper.loadAvatar(avatarIV, avatarUrl, context);
        } else {
            String headIcon = campaign.getHeadIcon();
            if (!TextUtils.isEmpty(headIcon)) {
                ImageLoaderHelper.loadAvatar(avatarIV, headIcon, context);
            } else {
                avatarIV.setImageResource(UserInfo.getAvatarId(context, campaign));
            }
        }
        descTV.setText(campaign.getText());
        browseCountTV.setText(String.valueOf(campaign.getBrowseNum()));
        commentTV.setText(String.valueOf(campaign.getCommentNum()));
        setLikeData(likeTV, campaign);
        // The floor label shows only when setShowFloor enabled it and the floor number is
        // positive; the number is filled into the campaign_floor format string.
        if(showFloor && campaign.getFloor() > 0) {
            floorTV.setText(String.format(context.getString(R.string.campaign_floor),campaign.getFloor()));
            floorTV.setVisibility(View.VISIBLE);
        } else {
            floorTV.setVisibility(View.GONE);
        }

        if(!campaignTopic.showText() || TextUtils.isEmpty(campaign.getText())){
            descTV.setVisibility(View.GONE);
        }else{
            descTV.setVisibility(View.VISIBLE);
        }

        // Both rows are made visible before the mode switch so that a rebound view does not keep a
        // row hidden by an earlier mode. MINE hides the info row, DETAIL hides the social row, and
        // MINE and LIST clip the text to three lines with an ellipsis.
        socialLL.setVisibility(View.VISIBLE);
        infoLL.setVisibility(View.VISIBLE);
        switch (viewMode){
            case MINE:
                descTV.setMaxLines(3);
                descTV.setEllipsize(TextUtils.TruncateAt.END);
                infoLL.setVisibility(View.GONE);
                break;
            case LIST:
                descTV.setMaxLines(3);
                descTV.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case DETAIL:
                socialLL.setVisibility(View.GONE);
                break;
        }

        // Without an image the image block is hidden and the like overlay is disabled for
        // animLike.
        if(TextUtils.isEmpty(campaign.getImageUrl())) {
            campaignRL.setVisibility(View.GONE);
            likeToastEnable = false;
        } else {
            campaignRL.setVisibility(View.VISIBLE);
            likeToastEnable = true;
            final float aspectRatio;
            // Aspect ratio is width over height from the bean, or a fixed fallback ratio when
            // either dimension is zero or missing.
            if (campaign.getImageWidth() > 0 && campaign.getImageHeight() > 0) {
                aspectRatio = (campaign.getImageWidth() * 1f / campaign.getImageHeight());
            } else {
                aspectRatio = 1.1129f;
            }

            // Height starts at the stored pixel height capped at 345 dp, and width follows from
            // the ratio. If that width exceeds the screen width less 67.5 dp, width is set to that
            // limit and height is scaled down. For an 800x600 image, with 345 dp giving 690 px and
            // a 945 px limit, height is 600 and width is 800, which fits.
            int maxHeight = Math.min(campaign.getImageHeight(), DisplayUtil.dip2px(context, 345.0f));
            if(maxHeight == 0){
                // no stored height: fall back to the default maximum
                maxHeight = DisplayUtil.dip2px(context, 345.0f);
            }
            int imageWidth = (int) (maxHeight * aspectRatio);
            int maxWidth = DisplayUtil.getDW(context) - DisplayUtil.dip2px(context, 67.5f);
            if(imageWidth > maxWidth){
                maxHeight = (int) (maxWidth / aspectRatio);
                imageWidth = maxWidth;
            }
            // DETAIL always fills the width limit whatever the height: the same 800x600 image
            // becomes 945 wide and about 708 high (945 / 1.333).
            switch (viewMode){
                case DETAIL:
                    maxHeight = (int) (maxWidth / aspectRatio);
                    imageWidth = maxWidth;
                    break;
            }

            // Explicit pixel sizes go into the layout params before loading, so the frame already
            // has its final size while Glide shows the placeholder colour.
            final ViewGroup.LayoutParams layoutParams = campaignIV.getLayoutParams();
            layoutParams.height = maxHeight;
            layoutParams.width = imageWidth;
            campaignIV.setLayoutParams(layoutParams);

            Glide.with(context)
                    .load(campaign.getImageUrl())
                    .placeholder(R.color.campaign_post_bg)
                    .error(R.color.campaign_post_bg)
                    .into(campaignIV);
        }
        // The hot marker follows the top flag and the award badge follows the bean.
        setHot();
        if (campaign.isAward()) {
            awardIV.setVisibility(VISIBLE);
        } else {
            awardIV.setVisibility(GONE);
        }
        // Listeners are set last, once the mode has been applied.
        setListeners();
    }
    /**
     * Returns the campaign image view itself, not a bitmap of it.
     */
    public View shareCampagnImg(){
       return campaignIV;
    }

    /**
     * Only LIST mode registers this view as the click listener and uses the pressed-state
     * background. Other modes get a plain white background and no listener is registered here.
     */
    private void setListeners() {
        switch (viewMode){
            case LIST:
                commentRL.setOnClickListener(this);
                likeRL.setOnClickListener(this);
                commentRL.setBackgroundResource(R.drawable.campaign_btn_bg_selector);
                likeRL.setBackgroundResource(R.drawable.campaign_btn_bg_selector);
                break;
            default:
                commentRL.setBackgroundResource(android.R.color.white);
                likeRL.setBackgroundResource(android.R.color.white);
                break;
        }
    }

    /**
     * The icon reflects the liked flag and the text shows the like count. Called from setData and
     * again after a toggle in onClick.
     */
    private void setLikeData(TextView likeTV,final CampaignBean campaign){
        likeTV.setCompoundDrawablesWithIntrinsicBounds(campaign.isLiked() ? R.drawable.campaign_like : R.drawable.campaign_unlike, 0, 0, 0);
        likeTV.setText(String.valueOf(campaign.getLikeCount()));
    }

    private void setHot() {
        if (top) {
            hotIV.setVisibility(VISIBLE);
        } else {
            hotIV.setVisibility(GONE);
        }
    }

    /**
     * Does nothing when the post has no image or an animation is already running. A fresh animator
     * is inflated for each call and reports back to this view through the listener methods below.
     */
    public void animLike(){
        if(!likeToastEnable || likeToastOn){
            return;
        }

        likeToastIV.setVisibility(VISIBLE);
        AnimatorSet likeAnim = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.anim.campaign_like_anim);
        likeAnim.setTarget(likeToastIV);
        likeAnim.addListener(CampaignView.this);
        likeAnim.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        likeToastOn = true;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        likeToastOn = false;
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Reached only through the rows wired in LIST mode.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if(id == R.id.rl_like){
            /**
             * 点赞或取消点赞
             */
            if (!campaignBean.isLiked()) {
                // The event name depends on the state before toggling, so an unliked post logs a
                // like. The bean is then toggled, the label refreshed from it, and the request
                // sent with the new state.
                XMTracker.onEvent(context, "zh_campaign_list_like", campaignTopic.getTitle());
            } else {
                XMTracker.onEvent(context, "zh_campaign_list_unlike", campaignTopic.getTitle());
            }
            CampaignLikeRequestHelper.toggleLikeStatus(campaignBean);
            setLikeData(likeTV, campaignBean);
            CampaignLikeRequestHelper.sendLikeRequest(campaignBean);
        }else if(id == R.id.rl_comment){
            /**
             * 进入图片或文字详情界面
             */
            XMTracker.onEvent(context, "zh_campaign_list_go_comment", campaignTopic.getTitle());
            // Opens the detail screen with the topic and bean as extras and edit_mode set to true.
            Intent intent = new Intent(context, CampaignPicOrTextDetailActivity.class);
            intent.putExtra("extra_campaign_topic",campaignTopic);
            intent.putExtra("campaign_bean",campaignBean);
            intent.putExtra("edit_mode",true);
            context.startActivity(intent);
        }
    }
}
