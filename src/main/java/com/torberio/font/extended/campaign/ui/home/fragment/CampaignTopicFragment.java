/*
 * Shows campaign topics in a RecyclerView inside a pull-to-refresh container, with a loading and
 * no-data layout handled by DataLoadUtil. onCreateView binds the views and calls initData, which
 * fills campaignTopicList from the CampaignDataCenter cache or, when that is empty, from a
 * CampaignTopicRequestHelper request. onViewCreated then attaches TopicRecyclerAdapter to that
 * same list. The adapter lays the list out at fixed positions: a recommend tag, two banner rows
 * for the first two topics, an all-topics tag, then one row per remaining topic. checkEmpty runs
 * after every load and switches between the list and the no-data view, and tapping that view
 * retries the request.
 */
package com.torberio.font.extended.campaign.ui.home.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.calroro.fontwidget.normal.ViewCompatExt;
import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.data.CampaignDataCenter;
import com.torberio.font.extended.campaign.helper.CampaignTopicRequestHelper;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.views.ScaleImageView;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

public class CampaignTopicFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Filled by the generated ViewBinder during ButterKnife.bind in onCreateView; null before that
     * call.
     */
    @Bind(R.id.recycerview)
    RecyclerView mRecycerview;
    @Bind(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @Bind(R.id.load_layout)
    RelativeLayout loadLayout;
    /**
     * Shared between the loaders and the adapter, which indexes it directly; initData creates it,
     * and later loads clear and refill it in place so the adapter keeps seeing the same list.
     */
    private List<CampaignTopic> campaignTopicList;
    private LinearLayoutManager mLayoutManager;
    private TopicRecyclerAdapter topicRecyclerAdapter;
    private View parentView;
    /**
     * Defaults to ALL; newInstance overwrites it, and initData restores ALL if it was set to null.
     */
    private Type type = Type.ALL;
    /**
     * Created in onCreateView over loadLayout; switches that layout between loading, no-data and
     * hidden.
     */
    private DataLoadUtil dataLoadUtil;

    /**
     * Sets the type on the new fragment before it is attached; passing null ends up as ALL.
     */
    public static CampaignTopicFragment newInstance(Type type) {
        CampaignTopicFragment campaignTopicFragment = new CampaignTopicFragment();
        campaignTopicFragment.type = type;
        return campaignTopicFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_refresh_list, container, false);
        ButterKnife.bind(this, parentView);
        // dataLoadUtil must exist before initData, which shows the loading state straight away.
        dataLoadUtil = new DataLoadUtil(loadLayout, this.getActivity());
        // initData runs before onViewCreated creates the adapter, so a cached list reaches the
        // adapter when it is attached rather than through a notify call.
        initData();
        return parentView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecycerview.setLayoutManager(mLayoutManager);
        mRecycerview.setItemAnimator(new DefaultItemAnimator());

        // The adapter reads campaignTopicList live, so items already loaded by initData appear on
        // the first layout.
        topicRecyclerAdapter = new TopicRecyclerAdapter();
        mRecycerview.setAdapter(topicRecyclerAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    private void initData() {
        if (type == null) {
            this.type = Type.ALL;
        }

        campaignTopicList = new ArrayList<>();

        // The loading view stays up until checkEmpty hides it, either just below for cached data
        // or from the request callbacks.
        dataLoadUtil.showLoading();
        List<CampaignTopic> tempList = CampaignDataCenter.getInstance().getCampaignTopicList();

        if (tempList != null && !tempList.isEmpty()) {
            // The cached list passes through CampaignTopic.getAllCampaignTopicList, the same
            // conversion used for network results.
            List<CampaignTopic> recommendCampaignTopicList = CampaignTopic.getAllCampaignTopicList(tempList);
            campaignTopicList.addAll(recommendCampaignTopicList);
            checkEmpty();
        } else {
            loadConfig();
        }
    }

    private void loadConfig() {
        // The callbacks log start, completion and failure with the tracker under one event id, and
        // both finishing paths end in checkEmpty so the loading view is resolved.
        CampaignTopicRequestHelper.loadCampaignTopics(new CampaignTopicRequestHelper.QueryCampaignTopicsCallback() {
            @Override
            public void onQueryStart() {
                XMTracker.onEvent(CampaignTopicFragment.this.getActivity(), "zh_campaign_load", "活动首页-start");
            }

            @Override
            public void onQuerySuccess(List<CampaignTopic> campaignTopicList) {
                XMTracker.onEvent(CampaignTopicFragment.this.getActivity(), "zh_campaign_load", "活动首页-completed");

                // A null or empty response keeps whatever the list already held instead of
                // clearing it.
                if (campaignTopicList != null && !campaignTopicList.isEmpty()) {
                    CampaignTopicFragment.this.campaignTopicList.clear();
                    CampaignTopicFragment.this.campaignTopicList.addAll(CampaignTopic.getAllCampaignTopicList(campaignTopicList));
                }
                // Notifies even when nothing changed; checkEmpty then decides between the list and
                // the no-data view.
                CampaignTopicFragment.this.topicRecyclerAdapter.notifyDataSetChanged();
                checkEmpty();
            }

            @Override
            public void onQueryFailed() {
                XMTracker.onEvent(CampaignTopicFragment.this.getActivity(), "zh_campaign_load", "活动首页-failed");
                // On failure the list is left as it was, so earlier data stays visible and only an
                // empty list shows the retry view.
                checkEmpty();
            }
        });
    }

    private void checkEmpty() {
        // With no topics the whole refresh container is hidden, so the adapter's two fixed rows
        // never show on their own.
        if (campaignTopicList.isEmpty()) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            // Tapping the no-data view shows loading again and repeats the request, whose callback
            // comes back here.
            dataLoadUtil.showLoadNoData(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    XMTracker.onEvent(CampaignTopicFragment.this.getActivity(), "zh_campaign_load", "活动首页-轻点刷新");
                    dataLoadUtil.showLoading();
                    loadConfig();
                }
            });
        } else {
            dataLoadUtil.hideLoad();
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner; it does not reload the topics.
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Implements ModuleNotify so the view-type constants can be used unqualified in the switches
     * below.
     */
    class TopicRecyclerAdapter extends RecyclerView.Adapter<TopicRecyclerAdapter.TopicViewHolder> implements ModuleNotify {

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TopicViewHolder holder = null;
            View view;
            // Both tag types share item_topic_tag; getItemViewType returns only these four values,
            // so every case inflates a layout.
            switch (viewType) {
                case RecomTag_Type:
                case AllTopicTag_Type:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_tag, parent, false);
                    holder = new TopicViewHolder(view);
                    break;
                case RecomBanner_Type:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_recom_list, parent, false);
                    holder = new TopicViewHolder(view);
                    break;
                case AllTopicList_Type:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic_all_list, parent, false);
                    holder = new TopicViewHolder(view);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            // Each row type fills only the holder fields that exist in its layout.
            switch (getItemViewType(position)) {
                case RecomTag_Type:
                    // Tag rows share one layout, so each bind sets both the left icon and the text
                    // for its own section.
                    Drawable drawable = ViewCompatExt.getDrawable(getActivity(), R.drawable.recommend_icon);
                    holder.tvTopicTag.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    holder.tvTopicTag.setText("推荐话题");
                    break;
                case RecomBanner_Type:
                    // A banner row with no topic for it is left unbound.
                    if (CampaignTopicFragment.this.campaignTopicList.size() < position) {
                        return;
                    }

                    // Position 1 reads index 0 and position 2 reads index 1; with one topic the
                    // count is 3, so row 2 exists but the guard above leaves it unbound.
                    final CampaignTopic campaignTopic = CampaignTopicFragment.this.campaignTopicList.get(position - 1);
                    holder.tvTopicTitle.setText(campaignTopic.getTitle());
                    holder.tvTopicPersion.setText(campaignTopic.getNum() + "人参加");
                    ImageLoaderHelper.loadImage(holder.ivTopicImg, campaignTopic.getPic(), CampaignTopicFragment.this.getActivity());
                    // The listener captures this row's topic, opens it through jumpList and logs
                    // its title.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            campaignTopic.jumpList(CampaignTopicFragment.this.getActivity(), false);
                            XMTracker.onEvent(CampaignTopicFragment.this.getActivity(), "zh_campaign_go_topic", campaignTopic.getTitle());
                            // 统计
                        }
                    });
                    break;

                case AllTopicTag_Type:
                    drawable = ViewCompatExt.getDrawable(getActivity(), R.drawable.all_topic_icon);
                    holder.tvTopicTag.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    holder.tvTopicTag.setText("全部话题");
                    break;

                case AllTopicList_Type:
                    if (CampaignTopicFragment.this.campaignTopicList.isEmpty()) {
                        return;
                    }


                    // Position 4 reads index 2, so list rows begin after the two banner topics. A
                    // row past the last topic is left unbound.
                    if (CampaignTopicFragment.this.campaignTopicList.size() > position - 2) {
                        final CampaignTopic allcampaignTopic = CampaignTopicFragment.this.campaignTopicList.get(position - 2);
                        holder.tvCampaignMessageTitle.setText(allcampaignTopic.getTitle());
                        ImageLoaderHelper.loadImage(holder.ivCampaignImg, allcampaignTopic.getPic(), CampaignTopicFragment.this.getActivity());
                        // The ll_campaign_message view is hidden on every list row.
                        holder.llCampaignAd.setVisibility(View.GONE);
                        drawable = ViewCompatExt.getDrawable(getActivity(),  R.mipmap.tips_partin);
                        holder.tvCampaignMessageNum.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                        // The participant count is formatted with the vote_num string resource.
                        holder.tvCampaignMessageNum.setText(String.format(getString(R.string.vote_num), allcampaignTopic.getNum()));
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                allcampaignTopic.jumpList(CampaignTopicFragment.this.getActivity(), false);
                                XMTracker.onEvent(CampaignTopicFragment.this.getActivity(), "zh_campaign_go_topic", allcampaignTopic.getTitle());
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Two tag rows plus one row per topic: banners show the first two topics and list
            // rows the rest, so 5 topics give 7 rows.
            return CampaignTopicFragment.this.campaignTopicList.size() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Row layout is fixed by position: 0 is the recommend tag, 1 and 2 are banners, 3 is
            // the all-topics tag, and 4 and above are list rows. With two topics the count is 4,
            // so position 3 is the last row and no list rows appear.
            if (position == 0) {
                return RecomTag_Type;
            }

            if (position == 1 || position == 2) {
                return RecomBanner_Type;
            }

            if (position == 3) {
                return AllTopicTag_Type;
            }

            return AllTopicList_Type;
        }

        /**
         * One holder class serves all four layouts; the constructor looks up every id, and ids
         * missing from the inflated layout leave their field null.
         */
        class TopicViewHolder extends RecyclerView.ViewHolder {
            TextView tvTopicTag;
            ScaleImageView ivTopicImg;
            TextView tvTopicTitle;
            TextView tvTopicPersion;
            TextView tvCampaignMessageTitle;
            TextView tvCampaignMessageNum;
            ScaleImageView ivCampaignImg;
            View llCampaignAd;

            public TopicViewHolder(View itemView) {
                super(itemView);
                tvTopicTag = (TextView) itemView.findViewById(R.id.tv_topic_tag);
                ivTopicImg = (ScaleImageView) itemView.findViewById(R.id.iv_topic_img);
                tvTopicTitle = (TextView) itemView.findViewById(R.id.tv_topic_title);
                tvTopicPersion = (TextView) itemView.findViewById(R.id.tv_topic_persion);
                tvCampaignMessageTitle = (TextView) itemView.findViewById(R.id.tv_campaign_message_title);
                tvCampaignMessageNum = (TextView) itemView.findViewById(R.id.tv_campaign_message_num);
                ivCampaignImg = (ScaleImageView) itemView.findViewById(R.id.iv_campaign_home);
                llCampaignAd = itemView.findViewById(R.id.ll_campaign_message);
            }
        }
    }

    /**
     * These values serve as RecyclerView view types.
     */
    public interface ModuleNotify {
        /**
         * Values 1 to 4 are returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        int RecomTag_Type = 1;
        int RecomBanner_Type = 2;

        int AllTopicTag_Type = 3;
        int AllTopicList_Type = 4;
    }

    /**
     * newInstance stores one of these values in the type field.
     */
    public enum Type {
        RECOMMEND, ALL;
    }
}
