/*
 * Lists the user's own topics or votes in a pull-to-refresh list, chosen by the "mode" argument.
 * onViewCreated sets up the adapter over myPosts, the click and refresh listeners and an empty
 * view, then loads. Each pull, and each tap on the empty view, loads again. With mode 1
 * (WO_DE_TOPIC) a load replaces the list with the reply's topics. Any other mode value, such as
 * WO_DE_VOTE, needs a login, asks for pages of 10 numbered by pageNo and appends the votes. pageNo
 * counts loads that returned data and decides whether an empty reply shows a "no more data"
 * message or goes to the failure path.
 */
package com.torberio.font.extended.campaign.ui.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calroro.fontwidget.normal.EmptyView;
import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.AccountInfo;
import com.torberio.font.extended.campaign.bean.BaseBean;
import com.torberio.font.extended.campaign.bean.CampaignBean;
import com.torberio.font.extended.campaign.bean.VoteBean;
import com.torberio.font.extended.campaign.helper.CampaignMessageRequestHelper;
import com.torberio.font.extended.campaign.ui.home.adapter.CampaignMineAdapter;
import com.torberio.font.pull2refresh.PullToRefreshBase;
import com.torberio.font.pull2refresh.PullToRefreshListView;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CampaignMineFragment extends BaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener{
    /**
     * Bundle key for the int mode; with no arguments, mode stays 0.
     */
    public static final String MODE = "mode";

    public static final int WO_DE_TOPIC = 1;
    public static final int WO_DE_VOTE = 2;

    private PullToRefreshListView mListView;
    private CampaignMineAdapter mineAdapter;
    private EmptyView emptyView;
    private int mode;

    /**
     * The one list the adapter shows; loads change it in place and then notify the adapter.
     */
    private final List<BaseBean> myPosts = new ArrayList<>();
    /**
     * Raised once per reply that had data; it is the page asked for in paged mode and separates
     * "no more data" from "nothing at all".
     */
    private int pageNo = 0;

    public static CampaignMineFragment newInstance(Bundle bundle) {
        CampaignMineFragment campaignMineFragment = new CampaignMineFragment();
        if (bundle != null) {
            campaignMineFragment.setArguments(bundle);
        }
        return campaignMineFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mode = bundle.getInt(MODE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_campaign_mine,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (PullToRefreshListView) view.findViewById(R.id.lv_campaign_message);
        emptyView = new EmptyView(getActivity());
        emptyView.setText(getString(R.string.vote_empty_tips));
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosts();
            }
        });
        initData();
        setListeners();
        loadPosts();
    }

    private void initData() {
        mineAdapter = new CampaignMineAdapter(getActivity());
        mineAdapter.setData(myPosts);
        mListView.getRefreshableView().setAdapter(mineAdapter);
    }

    private void setListeners() {
        mListView.getRefreshableView().setOnItemClickListener(this);
        mListView.setOnRefreshListener(this);
    }

    private void loadPosts() {
        // The literal 1 is WO_DE_TOPIC.
        if (mode == 1) {
            CampaignMessageRequestHelper.loadPosts(new CampaignMessageRequestHelper.QueryPostsCallback() {
                @Override
                public void onQuerySuccess(List<CampaignBean> campaignBeans, List<VoteBean> voteBeans) {
                    // The refresh indicator stops first, whatever the reply holds.
                    mListView.onRefreshComplete();

                    boolean data = false;
                    boolean voteData = false;
                    if (campaignBeans != null && !campaignBeans.isEmpty()) {
                        data = true;
                    }

                    if (voteBeans != null && !voteBeans.isEmpty()) {
                        voteData = true;
                    }

                    // Only a non-empty reply replaces the list; an empty one leaves the shown
                    // posts as they are.
                    if (mode == WO_DE_TOPIC && data) {
                        myPosts.clear();
                        myPosts.addAll(campaignBeans);
                    }

                    if (mode == WO_DE_VOTE && voteData) {
                        myPosts.clear();
                        myPosts.addAll(voteBeans);
                    }

                    // Any non-empty list in the reply counts as data. The posts are sorted by
                    // BaseBean's natural order, redrawn, and pageNo goes up by one.
                    if (data || voteData) {
                        Collections.sort(myPosts);
                        mineAdapter.notifyDataSetChanged();
                        pageNo++;
                    } else {
                        // pageNo above 0 means an earlier load returned data, so an empty reply
                        // means the end. On the first empty reply the failure path shows the empty
                        // view if no rows exist.
                        if (pageNo > 0) {
                            // The app's resources, since a reply may come after the fragment left
                            // its activity; showMessage then skips the toast.
                            showMessage(FontApp.getInstance().getString(R.string.campaign_no_more_data));
                        } else {
                            onQueryFailed();
                        }
                    }

                    // Shows the empty view whenever the list ends up with no rows.
                    if (mineAdapter != null && mineAdapter.getCount() == 0) {
                        addEmptyView();
                    }
                }

                @Override
                public void onQueryFailed() {
                    mListView.onRefreshComplete();
                    if (mineAdapter != null && mineAdapter.getCount() == 0) {
                        addEmptyView();
                    }
                }

                @Override
                public void onQueryStart() {

                }
            });
        } else {
            // Without a login no request is sent; only the empty view is shown when there is
            // nothing listed.
            if (!AccountInfo.isLogin()) {
                if (mineAdapter != null && mineAdapter.getCount() == 0) {
                    addEmptyView();
                }
                return;
            }

            // Asks for 10 items from page pageNo. After two loads with data, pageNo is 2, so the
            // third batch is requested.
            CampaignMessageRequestHelper.loadPosts(10, pageNo, new CampaignMessageRequestHelper.QueryPostsCallback() {
                @Override
                public void onQuerySuccess(List<CampaignBean> campaignBeans, List<VoteBean> voteBeans) {
                    mListView.onRefreshComplete();

                    boolean data = false;
                    boolean voteData = false;
                    if (campaignBeans != null && !campaignBeans.isEmpty()) {
                        data = true;
                    }

                    if (voteBeans != null && !voteBeans.isEmpty()) {
                        voteData = true;
                    }

                    if (mode == WO_DE_TOPIC && data) {
                        // Pages add up rather than replace one another, and the sort below orders
                        // the combined list.
                        myPosts.addAll(campaignBeans);
                    }

                    if (mode == WO_DE_VOTE && voteData) {
                        myPosts.addAll(voteBeans);
                    }

                    if (data || voteData) {//append data
                        Collections.sort(myPosts);
                        mineAdapter.notifyDataSetChanged();
                        pageNo++;
                    } else {
                        if (pageNo > 0) {
                            // The app's resources, since a reply may come after the fragment left
                            // its activity; showMessage then skips the toast.
                            showMessage(FontApp.getInstance().getString(R.string.campaign_no_more_data));
                        } else {
                            onQueryFailed();
                        }
                    }

                    if (mineAdapter != null && mineAdapter.getCount() == 0) {
                        addEmptyView();
                    }
                }

                @Override
                public void onQueryFailed() {
                    // Only the refresh indicator stops here; the list keeps what it had.
                    mListView.onRefreshComplete();
                }

                @Override
                public void onQueryStart() {

                }
            });
        }
    }

    /**
     * Removes the view before adding it again, since addView throws if the view already has a
     * parent. The view is added next to mListView in its parent, then set as the inner list's
     * empty view.
     */
    private void addEmptyView() {
        ((ViewGroup)(mListView.getParent())).removeView(emptyView);
        ((ViewGroup)(mListView.getParent())).addView(emptyView);
        mListView.getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XMTracker.onEvent(getActivity(), "zh_campaign_view_my_post");
        // Uses the click position directly as the index into myPosts.
        BaseBean baseBean = myPosts.get(position);
        baseBean.goDetail(getActivity());
    }

    @Override
    public void onRefresh(PullToRefreshBase.PullType pullType) {
        // Both pull directions just call loadPosts. In paged mode that asks for the next page, not
        // the first.
        loadPosts();
    }
}
