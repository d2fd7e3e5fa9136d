/*
 * Base class for a pull-to-refresh list of one campaign topic. It restores the topic and sort
 * type, builds the views, shows the loading state and requests the first page. Subclasses supply
 * the URL, the list and adapter, the parsing and the emptiness check. loadNextPage posts to
 * getUrl() and passes the response to parseData; checkEmpty then either hides the loader or shows
 * the empty view. Pulling down sets pageNo to 0, pulling up increments it, and a failed request
 * restores the previous page.
 */
package com.torberio.font.extended.campaign.ui.list.frament;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.torberio.font.R;
import com.torberio.font.extended.campaign.bean.CampaignTopic;
import com.torberio.font.pull2refresh.PullToRefreshBase;
import com.torberio.font.pull2refresh.PullToRefreshListView;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.ui.base.HandlerFactory;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public abstract class CampaignListBaseFragment extends BaseFragment implements AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener {

    protected String sortType;
    protected View parentView;
    protected CampaignTopic campaignTopic;
    protected PullToRefreshListView campaignLV;
    /**
     * Zero-based page index that subclasses read in getUrl; 0 means the first page, which is also
     * what a refresh loads.
     */
    protected int pageNo;
    /**
     * Page index before the last pull-down refresh, so a subclass can return to it when the
     * refreshed data has nothing newer.
     */
    protected int lastPageNo;
    /**
     * Page index saved when a pull starts, or -1 when there is nothing to restore; loadNextPage
     * consumes it, so only the request that follows the pull can roll back.
     */
    private int pageNoBeforeRefresh = -1;
    private DataLoadUtil dataLoadUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            XMTracker.onEvent(getActivity(), "campaign_list_restore_instance", getClass().getSimpleName());

            campaignTopic = (CampaignTopic)savedInstanceState.getSerializable("campaign_topic");
            sortType = savedInstanceState.getString("campaign_type");
        }

        // Arguments from CampaignListFactory override any saved values.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            campaignTopic = (CampaignTopic) bundle.getSerializable("campaign_topic");
            sortType = bundle.getString("campaign_type");
        }
        if (campaignTopic == null) {
            getActivity().finish();
            return null;
        }

        if (sortType == null) {
            sortType = "new";
        }
        parentView = inflater.inflate(R.layout.fragment_campaign_list_new, container, false);
        // Order matters: findViews creates campaignLV and dataLoadUtil, which initListData and
        // showLoading use, and the list must exist before the first response is parsed.
        findViews();
        initListData();
        setListeners();
        dataLoadUtil.showLoading();
        loadNextPage();
        return parentView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        XMTracker.onEvent(getActivity(), "campaign_list_save_instance", getClass().getSimpleName());

        super.onSaveInstanceState(outState);
        if (outState == null) {
            return;
        }


        outState.putSerializable("campaign_topic", campaignTopic);
        outState.putString("campaign_type", sortType);
    }

    private void findViews() {
        campaignLV = (PullToRefreshListView) parentView.findViewById(R.id.lv_campaign_list);
        this.dataLoadUtil = new DataLoadUtil(parentView.findViewById(R.id.load_layout), getActivity());
    }

    private void setListeners() {
        campaignLV.getRefreshableView().setOnItemClickListener(this);
        campaignLV.setOnRefreshListener(this);
    }

    //加载下页数据
    protected void loadNextPage() {
        String tempUrl = getUrl();
        // Captured before the reset, so this request's error handler restores its own pull's page.
        // For example, at pageNo 2 a pull-up sets 3, and a failure returns it to 2; the first load
        // has -1 and changes nothing.
        final int restorePageNo = pageNoBeforeRefresh;
        pageNoBeforeRefresh = -1;
        OkHttpUtils.post().url(tempUrl).build()
                .connTimeOut(5000)
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e,int id) {
                        if (restorePageNo >= 0) {
                            pageNo = restorePageNo;
                        }
                        XMTracker.onEvent(getActivity(), "zh_campaign_load", campaignTopic.getTitle() + "-failed");

                        campaignLV.onRefreshComplete();
                        checkEmpty();
                        // The indicator and the empty check run even when the fragment is
                        // detached; the alert, which needs a string resource, is shown only while
                        // it is attached.
                        if (!isAdded()) {
                            return ;
                        }
                        showAlertMsg(getString(R.string.network_unavailable));
                    }

                    @Override
                    public void onResponse(final String response,int id) {
                        XMTracker.onEvent(getActivity(), "zh_campaign_load", campaignTopic.getTitle() + "-completed");

                        final int size = parseData(response);

                        // When the parse reports nothing added, the pull indicator is closed 320
                        // ms later instead of at once.
                        if (size == 0) {
                            HandlerFactory.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    campaignLV.onRefreshComplete();
                                }
                            }, 320);
                        } else {
                            campaignLV.onRefreshComplete();
                        }
                        checkEmpty();
                    }
                });

    }

    private void checkEmpty() {
        if (!isListEmpty()) {
            this.dataLoadUtil.hideLoad();
        } else {
            showEmpty();
        }
    }

    protected void showEmpty() {
        // The empty view's tap shows loading again and reloads with the current pageNo.
        this.dataLoadUtil.showLoadNoData(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XMTracker.onEvent(getActivity(), "zh_campaign_load", campaignTopic.getTitle() + "-轻点刷新");

                dataLoadUtil.showLoading();
                loadNextPage();
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent,View view, int position, long id) {

        XMTracker.onEvent(getActivity(), "zh_campaign_detail_with_topic", campaignTopic.getTitle());
    }

    //上啦加载，下啦刷新
    @Override
    public void onRefresh(PullToRefreshBase.PullType pullUpwards) {
        // Saved so the error path in loadNextPage can undo the change below.
        pageNoBeforeRefresh = pageNo;
        if (pullUpwards == PullToRefreshBase.PullType.BOTTOM) {
            ++pageNo;
            loadNextPage();
        } else {
            // Remembered so a subclass can go back to this page if the refresh is rejected.
            lastPageNo = pageNo;
            pageNo = 0;
            loadNextPage();
        }
    }

    protected abstract String getUrl();
    protected abstract void initListData();
    protected abstract int parseData(String result);
    protected abstract boolean isListEmpty();
    public abstract void goProduce();
}
