/*
 * Shows a recommendation page made of four slots, each filled from one shared list of recommended
 * fonts fetched by MainRecommendRequestHelper. onCreateView runs initView, bindData, setListeners
 * and loadRecommend in that order: views and adapters must exist before the asynchronous callback
 * reaches refreshRecommend. The callback stores the fetched fonts in recommendFonts, and refresh1
 * to refresh4 each copy their slot's entries into a sorted per-slot list. Slots 2 to 4 put index 0
 * into a banner image and later entries into a grid. The click handlers map a tapped view back
 * into those same per-slot lists, so their index arithmetic must match the refresh methods.
 */
package com.torberio.font.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torberio.font.R;
import com.torberio.font.adapter.RecommendAdapter;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.fragment.scrolltab.ScrollTabHolderFragment;
import com.torberio.font.helper.ImageLoaderHelper;
import com.torberio.font.helper.MainRecommendRequestHelper;
import com.torberio.font.utils.BannerFilter;
import com.torberio.font.utils.DataLoadUtil;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.font.views.CustomGridView;
import com.torberio.module.tracker.XMTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainRecommendFragment extends ScrollTabHolderFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView ivBanner2, ivBanner3, ivBanner4;
    private CustomGridView gvRecommend1, gvRecommend2, gvRecommend3, gvRecommend4;

    private RecommendAdapter recommendAdapter1, recommendAdapter2, recommendAdapter3, recommendAdapter4;

    /**
     * Holds the last non-empty query result; a failed or empty reload leaves the previous contents
     * in place.
     */
    private final List<RecommendFont> recommendFonts = new ArrayList<>();
    /**
     * One sorted list per slot, refilled by refresh1 to refresh4 and read by onClick and
     * onItemClick by index.
     */
    private final List<RecommendFont> bannerFonts1 = new ArrayList<>();
    private final List<RecommendFont> bannerFonts2 = new ArrayList<>();
    private final List<RecommendFont> bannerFonts3 = new ArrayList<>();
    private final List<RecommendFont> bannerFonts4 = new ArrayList<>();

    private DataLoadUtil dataLoadUtil;

    public MainRecommendFragment() {

    }

    /**
     * Android re-creates fragments through the no-argument constructor, so position and header
     * height are set only when code creates the fragment with this one.
     */
    @SuppressLint("ValidFragment")
    public MainRecommendFragment(int pos, int headerHeight) {
        setmPosition(pos);
        setHeaderHeight(headerHeight);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = initView();
        bindData();
        setListeners();
        loadRecommend();
        return root;
    }

    /**
     * 初始化View
     *
     * @return View ：mListView。
     */
    @SuppressWarnings("deprecation")
	private View initView() {
        View view = View.inflate(getActivity(), R.layout.fragment_main_recommend, null);
        // Sizes the loading area to the screen height minus the header and 90dp: a 1920 px screen,
        // a 600 px header and dip2px giving 270 yield a 1050 px area.
        int height = DisplayUtil.getDisplayHeight(getActivity()) - headerHeight - DisplayUtil.dip2px(getActivity(), 90.0F);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_load_layout);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height));
        // DataLoadUtil works on the whole inflated page, and loading stays shown until the query
        // callback hides it.
        dataLoadUtil = new DataLoadUtil(view, getActivity());
        dataLoadUtil.showLoading();


        ivBanner2 = (ImageView) view.findViewById(R.id.recommend_iv_banner2);
        ivBanner3 = (ImageView) view.findViewById(R.id.recommend_iv_banner3);
        ivBanner4 = (ImageView) view.findViewById(R.id.recommend_iv_banner4);

        gvRecommend1 = (CustomGridView) view.findViewById(R.id.recommend_gv1);
        gvRecommend2 = (CustomGridView) view.findViewById(R.id.recommend_gv2);
        gvRecommend3 = (CustomGridView) view.findViewById(R.id.recommend_gv3);
        gvRecommend4 = (CustomGridView) view.findViewById(R.id.recommend_gv4);

        // ListView显示首页。
        ListView listView = new ListView(getActivity());
        listView.setDivider(getResources().getDrawable(android.R.color.transparent));


        listView.addHeaderView(getHeaderView());

        listView.setAdapter(new OnlyOneViewAdapter(view));
        setmListView(listView);


        // The ListView, not the inflated layout, is the fragment's root view.
        return listView;
    }

    /**
     * 绑定数据
     */
    private void bindData() {
        // Every grid gets its own adapter; refresh1 to refresh4 later replace its data through
        // setData.
        recommendAdapter1 = new RecommendAdapter(getActivity());
        recommendAdapter2 = new RecommendAdapter(getActivity());
        recommendAdapter3 = new RecommendAdapter(getActivity());
        recommendAdapter4 = new RecommendAdapter(getActivity());

        gvRecommend1.setAdapter(recommendAdapter1);
        gvRecommend2.setAdapter(recommendAdapter2);
        gvRecommend3.setAdapter(recommendAdapter3);
        gvRecommend4.setAdapter(recommendAdapter4);

    }

    /**
     * 设置监听
     */
    private void setListeners() {
        // Every banner and grid reports to this fragment, and onClick and onItemClick tell them
        // apart by view id.
        ivBanner2.setOnClickListener(this);
        ivBanner3.setOnClickListener(this);
        ivBanner4.setOnClickListener(this);

        gvRecommend1.setOnItemClickListener(this);
        gvRecommend2.setOnItemClickListener(this);
        gvRecommend3.setOnItemClickListener(this);
        gvRecommend4.setOnItemClickListener(this);
    }

    /**
     * 加载首页数据
     *
     */
    private void loadRecommend() {

        // Both callback outcomes end in refreshRecommend, which decides between showing the slots
        // and the failure view.
        MainRecommendRequestHelper.queryMainRecommend(1, new MainRecommendRequestHelper.MainRecommendCallback() {

            @Override
            public void onQueryStart() {}

            @Override
            public void onQuerySuccess(List<RecommendFont> data) {
                // An empty or null result does not clear earlier data, so refreshRecommend can
                // still draw a previous successful load.
                if (data != null && !data.isEmpty()) {
                    recommendFonts.clear();
                    recommendFonts.addAll(data);
                }
                dataLoadUtil.hideLoad();
                refreshRecommend();
            }

            @Override
            public void onQueryFailed() {
                dataLoadUtil.hideLoad();
                refreshRecommend();
            }
        });

    }

    /**
     * 首页数据刷新
     */
    private void refreshRecommend() {

        // Passing this as the retry listener routes the retry button to the R.id.btn_load case in
        // onClick.
        if (recommendFonts == null || recommendFonts.isEmpty()) {
            dataLoadUtil.showLoadFail(this);
            return;
        }

        // Each slot is refreshed on its own, so a slot with too few entries is skipped while the
        // others still update.
        refresh1();
        refresh2();
        refresh3();
        refresh4();
    }

    /**
     * 刷新 banner_1 推荐位
     */
    private void refresh1() {
        bannerFonts1.clear();
        List<RecommendFont> fonts1 = RecommendFontFilterHelper.filterStart(recommendFonts, "banner_1");
        if (fonts1 != null && !fonts1.isEmpty()) {
            bannerFonts1.addAll(fonts1);
        }
        int count = bannerFonts1.size();
        // With fewer than two entries the grid is left untouched and keeps whatever it showed
        // before.
        if (count < 2) {
            return;
        }
        Collections.sort(bannerFonts1);
        // The grid always gets an even count: 5 sorted entries give indices 1 to 4, and 4 entries
        // are shown in full.
        if (count % 2 == 1) {
            recommendAdapter1.setData(bannerFonts1.subList(1, count));
        } else {
            recommendAdapter1.setData(bannerFonts1);
        }
        gvRecommend1.setVisibility(View.VISIBLE);
    }

    /**
     * 刷新 banner_2 推荐位
     */
    private void refresh2() {
        bannerFonts2.clear();
        List<RecommendFont> fonts2 = RecommendFontFilterHelper.filterStart(recommendFonts, "banner_2");
        if (fonts2 != null && !fonts2.isEmpty()) {
            bannerFonts2.addAll(fonts2);
        }
        int count = bannerFonts2.size();
        // Three entries are needed, one for the banner image and at least two for the grid.
        if (count < 3) {
            return;
        }
        Collections.sort(bannerFonts2);
        // Index 0 after sorting supplies the banner image, and onClick reads the same entry.
        ImageLoaderHelper.loadImage(ivBanner2, bannerFonts2.get(0).getBannerImgUrl(), getActivity());
        // Both branches hand the grid an even count starting at index 1: 5 entries give indices 1
        // to 4, and 6 entries give 1 to 4, leaving the last one out.
        if (count % 2 == 1) {
            recommendAdapter2.setData(bannerFonts2.subList(1, count));
        } else {
            recommendAdapter2.setData(bannerFonts2.subList(1, count - 1));
        }
        ivBanner2.setVisibility(View.VISIBLE);
        gvRecommend2.setVisibility(View.VISIBLE);

    }

    /**
     * 刷新 banner_3 推荐位
     */
    private void refresh3() {
        // Follows the same threshold, banner and even-count rules as refresh2, for the third slot.
        bannerFonts3.clear();
        List<RecommendFont> fonts3 = RecommendFontFilterHelper.filterStart(recommendFonts, "banner_3");
        if (fonts3 != null && !fonts3.isEmpty()) {
            bannerFonts3.addAll(fonts3);
        }
        int count = bannerFonts3.size();
        if (count < 3) {
            return;
        }
        Collections.sort(bannerFonts3);
        ImageLoaderHelper.loadImage(ivBanner3, bannerFonts3.get(0).getBannerImgUrl(), getActivity());
        if (count % 2 == 1) {
            recommendAdapter3.setData(bannerFonts3.subList(1, count));
        } else {
            recommendAdapter3.setData(bannerFonts3.subList(1, count - 1));
        }
        ivBanner3.setVisibility(View.VISIBLE);
        gvRecommend3.setVisibility(View.VISIBLE);

    }

    /**
     * 刷新 banner_4 推荐位
     */
    private void refresh4() {
        // Follows the same threshold, banner and even-count rules as refresh2, for the fourth
        // slot.
        bannerFonts4.clear();
        List<RecommendFont> fonts4 = RecommendFontFilterHelper.filterStart(recommendFonts, "banner_4");
        if (fonts4 != null && !fonts4.isEmpty()) {
            bannerFonts4.addAll(fonts4);
        }
        int count = bannerFonts4.size();
        if (count < 3) {
            return;
        }
        Collections.sort(bannerFonts4);
        ImageLoaderHelper.loadImage(ivBanner4, bannerFonts4.get(0).getBannerImgUrl(), getActivity());
        if (count % 2 == 1) {
            recommendAdapter4.setData(bannerFonts4.subList(1, count));
        } else {
            recommendAdapter4.setData(bannerFonts4.subList(1, count - 1));
        }
        ivBanner4.setVisibility(View.VISIBLE);
        gvRecommend4.setVisibility(View.VISIBLE);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retry from the failure view: it starts a new query and shows the loading state until
            // the callback answers.
            case R.id.btn_load:
                loadRecommend();
                dataLoadUtil.showLoading();
                break;
            case R.id.recommend_iv_banner2:
                // A banner click always acts on index 0 of its slot, the entry whose image
                // refresh2 to refresh4 loaded.
                XMTracker.onEvent(getActivity(), "zh" + bannerFonts2.get(0).getBannerPosition(), bannerFonts2.get(0).getBannerName());
                BannerFilter.clickBanner(getActivity(), bannerFonts2.get(0), bannerFonts2.get(0).getBannerPosition());
                break;
            case R.id.recommend_iv_banner3:
                XMTracker.onEvent(getActivity(), "zh" + bannerFonts3.get(0).getBannerPosition(), bannerFonts3.get(0).getBannerName());
                BannerFilter.clickBanner(getActivity(), bannerFonts3.get(0), bannerFonts3.get(0).getBannerPosition());
                break;
            case R.id.recommend_iv_banner4:
                XMTracker.onEvent(getActivity(), "zh" + bannerFonts4.get(0).getBannerPosition(), bannerFonts4.get(0).getBannerName());
                BannerFilter.clickBanner(getActivity(), bannerFonts4.get(0), bannerFonts4.get(0).getBannerPosition());
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        RecommendFont recommendFont = null;
        switch (adapterView.getId()) {
            case R.id.recommend_gv1:
                // refresh1 leaves index 0 out of the grid only for an odd count.
                int shift1 = bannerFonts1.size() % 2;
                // With 5 entries, grid position 0 maps to list index 1; with 4 entries it maps to
                // index 0.
                XMTracker.onEvent(getActivity(), "zh" + bannerFonts1.get(position + shift1).getBannerPosition(), bannerFonts1.get(position + shift1).getBannerName());
                recommendFont = bannerFonts1.get(position + shift1);
                break;
            case R.id.recommend_gv2:
                int count2 = bannerFonts2.size();
                // Skips the click when position + 1 would equal the list size, which would be past
                // the last index.
                if (count2 == position + 1) {
                    break;
                }
                // Grid position p maps to list index p + 1 because index 0 belongs to the banner
                // image.
                XMTracker.onEvent(getActivity(), "zh" + bannerFonts2.get(position + 1).getBannerPosition(), bannerFonts2.get(position + 1).getBannerName());
                recommendFont = bannerFonts2.get(position + 1);
                break;
            case R.id.recommend_gv3:
                int count3 = bannerFonts3.size();
                if (count3 == position + 1) {
                    break;
                }
                XMTracker.onEvent(getActivity(), "zh" + bannerFonts3.get(position + 1).getBannerPosition(), bannerFonts3.get(position + 1).getBannerName());
                recommendFont = bannerFonts3.get(position + 1);
                break;
            case R.id.recommend_gv4:
                int count4 = bannerFonts4.size();
                if (count4 == position + 1) {
                    break;
                }
                XMTracker.onEvent(getActivity(), "zh" + bannerFonts4.get(position + 1).getBannerPosition(), bannerFonts4.get(position + 1).getBannerName());
                recommendFont = bannerFonts4.get(position + 1);
                break;
            default:
                break;
        }

        // Nothing opens when a skipped or unknown grid left recommendFont null.
        if (recommendFont != null) {
            BannerFilter.clickBanner(getActivity(), recommendFont, recommendFont.getBannerPosition());
        }
    }


}
