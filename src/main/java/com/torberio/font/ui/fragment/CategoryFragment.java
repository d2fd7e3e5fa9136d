/*
 * Shows a font category screen with a header of four top categories above a list of grouped bottom
 * categories, both filled from one MainCategoryRequestHelper query. onCreateView builds the views
 * and adapter, shows the loading state, starts the query and registers a receiver for the
 * "changeLanguage" action. That receiver clears the list and runs the query again. Results are
 * copied into two lists held by the fragment, which survive later failed or empty queries, so the
 * screen keeps showing earlier data. Tapping a header entry opens FontListActivity with that
 * category's id and name.
 */
package com.torberio.font.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torberio.font.R;
import com.torberio.font.adapter.CategoryFontAdapter;
import com.torberio.font.data.bean.FontCategoryBean;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.helper.MainCategoryRequestHelper;
import com.torberio.font.ui.activity.FontListActivity;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ListView categoryLV;
    private View headerView;

    private TextView topTV1, topTV2, topTV3, topTV4;
    private ImageView topIV1, topIV2, topIV3, topIV4;

    private CategoryFontAdapter adapter;

    /**
     * Last non-empty top list from the query; the header and the click handling read indices 0 to
     * 3 of it.
     */
    private final List<FontCategoryBean> topCategoryBeans = new ArrayList<>();
    /**
     * Last non-empty bottom list; each entry's child beans become list rows under a title row.
     */
    private final List<FontCategoryBean> bottomCategoryBeans = new ArrayList<>();

    private DataLoadUtil dataLoadUtil;

    /**
     * 语言变化广播
     */
    private BroadcastReceiver langReceiver = new LangBroadCast();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_category, container, false);
        // initView must run first, since it creates categoryLV and dataLoadUtil, which initData
        // and showLoading then use.
        initView();
        initData();
        dataLoadUtil.showLoading();
        loadFontSortData();
        // Paired with the unregister call in onDestroy, which goes through the same activity.
        registerReceiver();
        return view;
    }

    private void initView() {
        headerView = View.inflate(getActivity(), R.layout.fontsort_header, null);
        categoryLV = (ListView) view.findViewById(R.id.lv_fonts);

        dataLoadUtil = new DataLoadUtil(view.findViewById(R.id.load_layout), getActivity());

        topTV1 = (TextView) headerView.findViewById(R.id.tv_sort1);
        topTV2 = (TextView) headerView.findViewById(R.id.tv_sort2);
        topTV3 = (TextView) headerView.findViewById(R.id.tv_sort3);
        topTV4 = (TextView) headerView.findViewById(R.id.tv_sort4);

        topIV1 = (ImageView) headerView.findViewById(R.id.iv_sort1);
        topIV2 = (ImageView) headerView.findViewById(R.id.iv_sort2);
        topIV3 = (ImageView) headerView.findViewById(R.id.iv_sort3);
        topIV4 = (ImageView) headerView.findViewById(R.id.iv_sort4);

        // Adds the header only when the list has none yet, so the header is never stacked twice.
        if (categoryLV.getHeaderViewsCount() <= 0) {
            categoryLV.addHeaderView(headerView);
        }
    }

    private void initData() {
        adapter = new CategoryFontAdapter(getActivity());
        categoryLV.setAdapter(adapter);
    }

    /**
     * Called only from initTopSort, after the four header slots have been filled from a list of at
     * least four entries.
     */
    private void setListeners() {
        headerView.findViewById(R.id.ll_hot).setOnClickListener(this);
        headerView.findViewById(R.id.ll_lang).setOnClickListener(this);
        headerView.findViewById(R.id.ll_recom).setOnClickListener(this);
        headerView.findViewById(R.id.ll_scene).setOnClickListener(this);

        headerView.findViewById(R.id.iv_bg1).setOnClickListener(this);
        headerView.findViewById(R.id.iv_bg2).setOnClickListener(this);
        headerView.findViewById(R.id.iv_bg3).setOnClickListener(this);
        headerView.findViewById(R.id.iv_bg4).setOnClickListener(this);
    }

    private void loadFontSortData() {
        MainCategoryRequestHelper.queryMainRecommend(new MainCategoryRequestHelper.MainCategoryCallback() {

            @Override
            public void onQueryStart() {

            }

            @Override
            public void onQuerySuccess(List<FontCategoryBean> topCategoryList,
                    List<FontCategoryBean> bottomCategoryList) {
                // A null or empty result leaves the previous list untouched. For example, an empty
                // top list after a language change keeps the old four header entries.
                if (topCategoryList != null && !topCategoryList.isEmpty()) {
                    topCategoryBeans.clear();
                    topCategoryBeans.addAll(topCategoryList);
                }

                if (bottomCategoryList != null && !bottomCategoryList.isEmpty()) {
                    bottomCategoryBeans.clear();
                    bottomCategoryBeans.addAll(bottomCategoryList);
                }

                dataLoadUtil.hideLoad();

                // Rebuilds each section only from a non-empty stored list.
                if (!topCategoryBeans.isEmpty()) {
                    initTopSort();
                }

                if (!bottomCategoryBeans.isEmpty()) {
                    initBottomSort();
                }

            }

            @Override
            public void onQueryFailed() {
                // If nothing was stored from an earlier success, show the no-data state; otherwise
                // hide the loader and leave the earlier content visible.
                if (topCategoryBeans.isEmpty() && bottomCategoryBeans.isEmpty()) {
                    dataLoadUtil.showLoadNoData();
                } else {
                    dataLoadUtil.hideLoad();
                }
            }

        });
    }

    private void initTopSort() {
        // With fewer than four entries, the header text, icons and listeners stay unchanged;
        // entries after the fourth are ignored.
        if (topCategoryBeans.size() >= 4) {
            topTV1.setText(topCategoryBeans.get(0).getName());
            topTV2.setText(topCategoryBeans.get(1).getName());
            topTV3.setText(topCategoryBeans.get(2).getName());
            topTV4.setText(topCategoryBeans.get(3).getName());

            ImageLoaderHelper.loadImageWithoutPlaceholder(topIV1, topCategoryBeans.get(0)
                    .getIconUrl(), getActivity());
            ImageLoaderHelper.loadImageWithoutPlaceholder(topIV2, topCategoryBeans.get(1)
                    .getIconUrl(), getActivity());
            ImageLoaderHelper.loadImageWithoutPlaceholder(topIV3, topCategoryBeans.get(2)
                    .getIconUrl(), getActivity());
            ImageLoaderHelper.loadImageWithoutPlaceholder(topIV4, topCategoryBeans.get(3)
                    .getIconUrl(), getActivity());

            setListeners();

        }
    }

    private void initBottomSort() {
        // Clears the list before rebuilding, so a repeated query does not append duplicate rows.
        adapter.clearList();
        for (int i = 0; i < bottomCategoryBeans.size(); i++) {
            FontCategoryBean fontCategoryBean = bottomCategoryBeans.get(i);
            List<FontCategoryBean> childCategoryBeans = fontCategoryBean.getChildBeans();
            if (childCategoryBeans != null && !childCategoryBeans.isEmpty()) {
                // A bean holding only the parent's name is added as a section title. Parents with
                // null or empty children get neither a title nor any rows.
                FontCategoryBean titleBean = new FontCategoryBean();
                titleBean.setName(fontCategoryBean.getName());
                adapter.addTitle(titleBean);
                for (int j = 0; j < childCategoryBeans.size(); j++) {
                    // Children flagged as recommend are left out of the list, though their
                    // parent's title row is still added.
                    if (!childCategoryBeans.get(j).isRecommend()) {
                        adapter.addItem(childCategoryBeans.get(j));
                    }
                }

            }
        }

        adapter.notifyDataSetChanged();

    }

    @Override
    public void onClick(View v) {
        // Each header area and its background image map to the same index: ll_recom and iv_bg1 to
        // 0, ll_hot and iv_bg2 to 1, ll_scene and iv_bg3 to 2, ll_lang and iv_bg4 to 3.
        switch (v.getId()) {
            case R.id.ll_recom:
                startNextPager(topCategoryBeans.get(0));
                break;
            case R.id.ll_hot:
                startNextPager(topCategoryBeans.get(1));
                break;
            case R.id.ll_scene:
                startNextPager(topCategoryBeans.get(2));
                break;
            case R.id.ll_lang:
                startNextPager(topCategoryBeans.get(3));
                break;
            case R.id.iv_bg1:
                startNextPager(topCategoryBeans.get(0));
                break;
            case R.id.iv_bg2:
                startNextPager(topCategoryBeans.get(1));
                break;
            case R.id.iv_bg3:
                startNextPager(topCategoryBeans.get(2));
                break;
            case R.id.iv_bg4:
                startNextPager(topCategoryBeans.get(3));
                break;

            default:
                break;
        }

    }

    private void startNextPager(FontCategoryBean fontCategoryBean) {
        // A null bean opens nothing; otherwise the click is tracked under the category name before
        // the list screen starts.
        if (fontCategoryBean != null) {
            XMTracker.clickEvent(getActivity(), fontCategoryBean.getName());
            Intent intent = new Intent(getActivity(), FontListActivity.class);
            intent.putExtra("id", fontCategoryBean.getId());
            intent.putExtra("name", fontCategoryBean.getName());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(langReceiver);
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("changeLanguage");
        getActivity().registerReceiver(langReceiver, filter);
    }

    private class LangBroadCast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Checks the action again, although the filter admits only "changeLanguage".
            if (intent.getAction().equals("changeLanguage")) {
                if (adapter != null) {
                    // Empties the list at once, and loadFontSortData refills it on success. The
                    // stored bean lists keep their old entries until non-empty results replace
                    // them.
                    adapter.clearList();
                }

                loadFontSortData();
            }

        }

    }
}
