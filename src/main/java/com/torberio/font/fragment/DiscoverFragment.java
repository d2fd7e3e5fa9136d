/*
 * Shows a fixed list of four discover entries, each a drawable banner, and routes a tap by its
 * position. Two entries open web pages in FontWebViewActivity, one opens CampaignActivity and the
 * last opens a vote topic list. initDates builds the rows locally and starts an asynchronous
 * campaign-topic query, and a successful query stores the vote topic that the fourth row needs.
 * Pull to refresh only stops the spinner, and onDestroyView clears the images of the rows still
 * attached.
 */
package com.torberio.font.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torberio.font.R;
import com.torberio.font.adapter.RVHolder;
import com.torberio.font.adapter.SimpleRecyclerAdapter;
import com.torberio.font.data.BeanItem;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.extended.campaign.helper.CampaignTopicRequestHelper;
import com.torberio.font.ui.activity.CampaignActivity;
import com.torberio.font.ui.activity.FontWebViewActivity;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.views.DividerItemDecoration;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

public class DiscoverFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Assigned in onCreateView and used again in onViewCreated and onDestroyView.
     */
    RecyclerView mRecycerview;

    SwipeRefreshLayout mRefreshLayout;

    /**
     * Rows in display order; the click switch depends on this order, so position 0 is the first
     * row added in initDates.
     */
    private ArrayList<BeanItem> mList = new ArrayList<>();

    private LinearLayoutManager linearLayoutManager;
    /**
     * Stays null until a topic query succeeds with a non-empty list; a failed or empty query
     * leaves any earlier value in place.
     */
    private CampaignTopic campaignTopic;

    /**
     * Arguments are attached only when a bundle is given; with null, the fragment has no
     * arguments.
     */
    public static DiscoverFragment newInstance(Bundle bundle){
        DiscoverFragment fragment = new DiscoverFragment();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_discover, container, false);
        mRecycerview = (RecyclerView) view.findViewById(R.id.discover_recycerview);
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.sRL_discover_mRefreshLayout);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecycerview.setLayoutManager(linearLayoutManager);
        mRecycerview.setItemAnimator(new DefaultItemAnimator());
        mRecycerview.addItemDecoration(new DividerItemDecoration(getActivity(), linearLayoutManager.getOrientation(), 8, R.color.white));

        // Fills mList before the adapter is built from it, so the first layout already shows all
        // four rows.
        initDates();
        mRecycerview.setAdapter(new DisCoverRecyclerAdapter(mList));
        mRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * Ids "1" to "4" follow positions 0 to 3, but only the icon is used for display, and position
     * alone drives clicks.
     */
    private void initDates(){
        BeanItem kuaiKan = new BeanItem();
        kuaiKan.setId("1");
        kuaiKan.setIsAd(false);
        kuaiKan.setIcon(R.drawable.home_discover_kuaikan);

        BeanItem campaign = new BeanItem();
        campaign.setId("2");
        campaign.setIsAd(false);
        campaign.setIcon(R.drawable.home_discover_banner1);

        BeanItem game = new BeanItem();
        game.setId("3");
        game.setIsAd(false);
        game.setIcon(R.drawable.home_discover_banner3);


        BeanItem vote = new BeanItem();
        vote.setId("4");
        vote.setIcon(R.drawable.home_discover_banner2);
        vote.setIsAd(false);

        // Cleared first because onViewCreated runs again for each new view of this fragment;
        // without this, a second set of four rows would be appended.
        mList.clear();
        mList.add(kuaiKan);
        mList.add(campaign);
        mList.add(game);
        mList.add(vote);

        // Started once the rows exist; the answer arrives later and affects only the vote row's
        // click.
        loadConfig();
    }

    private void loadConfig(){

        CampaignTopicRequestHelper.loadCampaignTopics(new CampaignTopicRequestHelper.QueryCampaignTopicsCallback() {
            @Override
            public void onQueryStart() {

            }

            @Override
            public void onQuerySuccess(List<CampaignTopic> topics) {
                // A null or empty result keeps any topic stored by an earlier query.
                if(topics != null && !topics.isEmpty()) {
                    campaignTopic = CampaignTopic.getVoteTopic(topics);
                }
            }

            @Override
            public void onQueryFailed() {

            }
        });
    }

    @Override
    public void onRefresh() {
        // Nothing is reloaded; the spinner is simply stopped.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only the children currently attached are visited, and each has its ivIcon image set to
        // null.
        if (mRecycerview != null) {
            for (int i = 0; i < mRecycerview.getChildCount(); i++) {
                View child = mRecycerview.getChildAt(i);
                if (child != null) {
                    View ivDisplay = child.findViewById(R.id.ivIcon);
                    if (ivDisplay instanceof ImageView) {
                        ((ImageView) ivDisplay).setImageBitmap(null);
                    }
                }
            }
        }
    }

    class DisCoverRecyclerAdapter extends SimpleRecyclerAdapter<BeanItem> {

        public DisCoverRecyclerAdapter(List<BeanItem> datas) {
            super(datas);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.item_discover;
        }

        @Override
        public void onBindView(RVHolder holder, int position, int adIndex, BeanItem item) {
            // Icons are drawable resource ids set in initDates.
            holder.getImageView(R.id.ivIcon)
                    .setImageResource(item.getIcon());
        }

        @Override
        public void onItemClick(RVHolder holder, View view, int position, BeanItem item) {
            super.onItemClick(holder, view, position, item);

            // The position, not the item id, picks the action, so reordering mList changes which
            // action each row runs.
            switch (position) {
                case 0:
                    XMTracker.onEvent(getActivity(), "zh_discover_home", "joke");

                    Intent intent = new Intent(getActivity(), FontWebViewActivity.class);
                    // The page address and title are sent as the "url" and "title" extras.
                    intent.putExtra("url", "http://m.kkyd.cn/index.html?channelCode=K907202");
                    intent.putExtra("title", getResources().getString(R.string.discover_kuaikan));
                    startActivity(intent);
                    break;

                case 1:
                    XMTracker.onEvent(getActivity(), "zh_discover_home", "release");

                    Intent toCampaign = new Intent(getActivity(), CampaignActivity.class);
                    startActivity(toCampaign);
                    break;

                case 2:
                    XMTracker.onEvent(getActivity(), "zh_discover_home", "game");

                    Intent intent2 = new Intent(getActivity(), FontWebViewActivity.class);
                    intent2.putExtra("url", "http://www.v1h5.com/cps/04/index.shtml");
                    intent2.putExtra("title", getResources().getString(R.string.discover_release));
                    startActivity(intent2);
                    break;

                case 3:
                    XMTracker.onEvent(getActivity(), "zh_discover_home", "vote");
                    // With no topic yet, a new query is started and a notice is shown. The
                    // separate check below opens the topic list only if campaignTopic is set by
                    // then.
                    if (campaignTopic == null) {
                        loadConfig();
                        showAlertMsg(getString(R.string.discover_failed_tips));
                    }

                    if (campaignTopic != null) {
                        campaignTopic.goToTopicList(getActivity());
                    }
                    break;
            }
        }
    }

}
