/*
 * Shows a paged list of online fonts of one type under a scrolling tab header, fetching pages by
 * POST and appending each new page to the adapter. onViewCreated builds the views, registers a
 * broadcast receiver and requests the first page. The response callback either fills an empty list
 * or appends to it, then advances currentPage and turns on load-more. currentPage and
 * canLoadNextPage are shared by the callback, the retry button, the receiver and onLoad, and any
 * request for page 0 turns paging back on. Tapping a row opens a preview screen and records click
 * events.
 */
package com.torberio.font.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torberio.font.R;
import com.torberio.font.adapter.FontListAdapter;
import com.torberio.font.data.FontUrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.fragment.scrolltab.ScrollTabHolderFragment;
import com.torberio.font.ui.activity.FontPreviewActivity;
import com.torberio.font.utils.CustomStatUtils;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.FontUtil;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.views.RefreshLayout;
import com.torberio.module.tracker.XMTracker;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONObject;

public class OnlineFontPageFragment extends
        ScrollTabHolderFragment implements
        SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener, RefreshLayout.OnLoadListener {
    /**
     * Inflated once and kept across onCreateView calls, so the list, its header and its rows are
     * reused when the view is built again.
     */
    private View content_View;
    private DataLoadUtil dataLoadUtil;
    private ListView listView;
    private FontListAdapter adapter;
    private String type;

    /**
     * Cleared when a later page comes back empty, which ends paging. It is set again whenever page
     * 0 is requested or the retry button is pressed.
     */
    private boolean canLoadNextPage = true;
    /**
     * Passed with the page number to getAllDataUrl on every request.
     */
    private final static int OFFSET = 15;
    /**
     * Counts the pages loaded so far and rises only when a non-empty list arrives, so it is also
     * the index of the next page to fetch. After the first page loads it is 1, and onLoad asks for
     * page 1.
     */
    private int currentPage = 0;
    private LanguageChangedBroadcastReceiver receiver;

    public OnlineFontPageFragment() {
    }

    /**
     * Fragments that the system re-creates go through the no-argument constructor, so type,
     * position and header height stay unset in that case.
     */
    @SuppressLint("ValidFragment")
    public OnlineFontPageFragment(String type, int position, int headerViewHeight) {
        this.type = type;
        setmPosition(position);
        setHeaderHeight(headerViewHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (content_View == null) {
            content_View = inflater.inflate(R.layout.fragment_font_page_list, container, false);
        }
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        ViewGroup parent = (ViewGroup) content_View.getParent();
        if (parent != null) {
            parent.removeView(content_View);
        }
        return content_View;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        setmListView(listView);
        registerReceiver();
        // The first request uses currentPage, which is 0 on first creation. The loading view is
        // shown straight after the request is started.
        loadFontList(currentPage,OFFSET);
        dataLoadUtil.showLoading();
    }

    public void onResume() {
        super.onResume();
        // Re-checks the download state of each listed font, for example after returning from the
        // preview screen.
        updateStatusIfNeeded();
    }

    private void registerReceiver(){
        // onViewCreated can run more than once for the same instance, and this guard keeps the
        // receiver from being registered twice.
        if (receiver != null) return;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("changeLanguage");
        intentFilter.addAction("loadLocalFontFinish");
        receiver = new LanguageChangedBroadcastReceiver();
        getActivity().registerReceiver(receiver, intentFilter);
    }

    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }

    RefreshLayout refreshLayout;

    public void initView() {
        listView = (ListView) content_View.findViewById(R.id.list);
        refreshLayout = (RefreshLayout) content_View.findViewById(R.id.rl_refresh);
        dataLoadUtil = new DataLoadUtil(content_View.findViewById(R.id.load_layout), getActivity());
        // The list view is reused with the cached layout, so the header is added only once.
        if (listView.getHeaderViewsCount() == 0) {
            listView.addHeaderView(getHeaderView());
        }
        adapter = new FontListAdapter(getActivity(), type);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        setListViewScrollListener(new ListViewScrollListener() {
            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem,
                                 final int visibleItemCount, final int totalItemCount) {
                // The scroll event is passed on to the refresh layout only after initView has set
                // the list, its adapter and the layout.
                if (listView != null && listView.getAdapter() != null && refreshLayout != null) {
                    refreshLayout.listViewOnScroll();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
    }


    private void loadFontList(final int page, int offset) {
        // Requesting page 0 resets the end-of-list flag, so a language change or a retry can page
        // again after the list once ended.
        if (page == 0) {
            canLoadNextPage = true;
        }
        if (!canLoadNextPage) return;
        String allDataUrl = FontUrlConstants.getAllDataUrl(page, offset);
        OkHttpUtils.post().url(allDataUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int i) {
                // Every callback opens with this guard, so nothing is touched before initView has
                // set these fields.
                if (listView == null || listView.getAdapter() == null || refreshLayout == null)
                    return;
                refreshLayout.setLoading(false);
                // The failure screen is shown only when the first page fails. A failed later page
                // just stops the spinner and keeps the rows already loaded.
                if (currentPage == 0){
                    showFail();
                }
            }

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (listView == null || listView.getAdapter() == null || refreshLayout == null)
                    return;
                if (currentPage == 0&&adapter.getFontList().isEmpty()) {
                    dataLoadUtil.showLoading();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onResponse(String response, int i) {
                if (listView == null || listView.getAdapter() == null || refreshLayout == null) return;
                if (response != null) {
                    String json = "";
                    try {
                        // On a later page a parse error only stops the loading spinner, as in
                        // onError. Otherwise the result goes through the same null-or-empty
                        // check and ends on the fail path.
                        json = new JSONObject(response).getString("data");
                    } catch (Exception e){
                        if (currentPage != 0 && !adapter.getFontList().isEmpty()) {
                            refreshLayout.setLoading(false);
                            return;
                        }
                    }
                    List<Font> fontList = Font.createList(json);
                    // The first page, or any page that lands in an empty list, replaces the list
                    // with setFont; any other page is appended. With currentPage 2 and 30 fonts
                    // shown, 15 more fonts are appended and currentPage becomes 3.
                    if (currentPage == 0 || adapter.getFontList().isEmpty()) {
                        if (fontList != null && !fontList.isEmpty()) {
                            adapter.setFont(fontList);
                            currentPage++;
                            // The load-more listener is attached only after a page has arrived, so
                            // load-more cannot ask for a further page while the list is still
                            // empty.
                            refreshLayout.setOnLoadListener(OnlineFontPageFragment.this);
                            dataLoadUtil.hideLoad();
                        } else {
                            showFail();
                            // isAdded is checked because getString needs the fragment to be
                            // attached to its activity.
                            if (!NetworkTools.isNetworkConnected(getActivity())&&isAdded()){
                                showAlertMsg(getString(R.string.network_unavailable));
                            }
                        }
                    } else {
                        refreshLayout.setLoading(false);
                        if (fontList != null && !fontList.isEmpty()) {
                            adapter.addFont(fontList);
                            currentPage++;
                            refreshLayout.setOnLoadListener(OnlineFontPageFragment.this);
                        } else {
                            // An empty later page marks the end of the list. Both flags are turned
                            // off, so later onLoad calls return early.
                            canLoadNextPage = false;
                            refreshLayout.setCanLoad(false);
                        }
                    }
                }
            }
        });
    }


    /**
     * The retry button starts again from page 0 and turns paging back on.
     */
    private void showFail(){
        dataLoadUtil.showLoadFail(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPage = 0;
                canLoadNextPage = true;
                loadFontList(currentPage, OFFSET);
                dataLoadUtil.showLoading();
            }
        });

    }



    /**
     * Sets each font's local flag to match FontUtil.isFontDownloaded, and redraws the list only if
     * at least one font changed.
     */
    private void updateStatusIfNeeded() {
        List<Font> fontList = adapter.getFontList();
        boolean statusChanged = false;
        for (Font font:fontList) {
            boolean fontDownloaded = FontUtil.isFontDownloaded(font);
            if (font.isLocalFont()!= fontDownloaded){
                font.setLocalFont(fontDownloaded);
                statusChanged = true;
            }
        }
        if (statusChanged){
            adapter.notifyDataSetChanged();
        }
    }

    private class LanguageChangedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A language change reloads from page 0. Since currentPage is 0, the response replaces
            // the rows instead of appending to them.
            if ("changeLanguage".equals(action)) {
                dataLoadUtil.showLoading();
                currentPage = 0;
                loadFontList(currentPage,OFFSET);
            }else if ("loadLocalFontFinish".equals(action)){
                updateStatusIfNeeded();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // Position 0 is the header added in initView, so row positions are shifted by one. Tapping
        // position 3 opens the font at index 2.
        if (position < 1) return;
        Font temp = adapter.getFontList().get(position - 1);
        String key = "";
        String type = "";
        // The event key and the source extra both come from this fragment's type. Any other type
        // leaves both as empty strings.
        if ("hot".equals(this.type)) {
            key = "zh_click_hot_fontList_item_";
            type = "hot";
        } else if ("new".equals(this.type)) {
            key = "zh_click_new_fontList_item_";
            type = "new";
        } else if ("all".equals(this.type)) {
            key = "zh_click_all_fontList_item_";
            type = "all";
        }
        intent.putExtra("source", type);
        intent.putExtra("font", temp);
        CustomStatUtils.statisticsFont(getActivity(),type,"点击",temp.getFontName());
        intent.setClass(getActivity(), FontPreviewActivity.class);
        getActivity().startActivity(intent);
        // The event name is the key followed by fontId % 4, which splits clicks over four names. A
        // font with id 10 on the hot tab is logged as zh_click_hot_fontList_item_2.
        XMTracker.onEvent(getActivity(), key + (temp.getFontId() % 4),temp.getFontName()+"_"+temp.getFontId());
        XMTracker.clickOnlineFont(getActivity(),temp.getFontName());
    }



    @Override
    public void onLoad() {
        // Requests the page that currentPage points at. loadFontList returns at once if paging has
        // ended.
        loadFontList(currentPage,OFFSET);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only stops the spinner; it does not reload the list.
        refreshLayout.setRefreshing(false);
    }



}
