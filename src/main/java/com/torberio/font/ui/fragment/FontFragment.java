/*
 * Builds a collapsing header, made of an auto-cycling banner slider and a tab indicator, above a
 * ViewPager of four scrollable font lists. Each child list reports scrolling through onScroll,
 * which shifts the header up by at most topBannerHeight and derives the action-bar alpha from that
 * shift; on a tab switch the new page is told how much header is still visible. Banner entries
 * come from MainRecommendRequestHelper, then FetchDataTask may swap in one extra entry before
 * setBannerData rebuilds the slider. A broadcast receiver, registered in onCreateView and
 * unregistered in onDestroy, jumps to the last tab or reloads banners.
 */
package com.torberio.font.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;
import com.nineoldandroids.view.ViewHelper;
import com.calroro.fontwidget.viewpagerindicator.AnimTabPageIndicator;
import com.torberio.font.R;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.fragment.BannerImageView;
import com.torberio.font.fragment.scrolltab.ScrollTabHolder;
import com.torberio.font.fragment.scrolltab.ScrollTabHolderFragment;
import com.torberio.font.helper.MainRecommendRequestHelper;
import com.torberio.font.ui.activity.MainActivity;
import com.torberio.font.ui.base.BaseFragment;
import com.torberio.font.utils.DisplayUtil;
import com.torberio.module.tracker.XMTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FontFragment extends BaseFragment implements ViewPager.OnPageChangeListener,
        ScrollTabHolder {
    private List<String> titles = new ArrayList<String>();

    private View parentView;
    private SliderLayout sliderLayout;

    private AnimTabPageIndicator indicator;

    protected ArrayList<ScrollTabHolderFragment> fragments = null;
    protected MyViewPagerAdapter mAdapter;
    protected ViewPager pager;

    private View topLayout;
    private int currentPosition;
    private int topBannerHeight;
    private int topLayoutHeight;
    private static final String url = "http://cdn.example/newwfs/support/lun_banner.jpg";

    /**
     * Restricts value to [min, max]; for example clamp(1.3f, 0, 1) gives 1 and clamp(-0.2f, 0, 1)
     * gives 0.
     */
    public static float clamp(float value, float min, float max) {
        return Math.max(Math.min(value, max), min);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.fragment_font, null);
        // Titles load before the views because the pager adapter reads them for tab labels, and
        // loadBanner runs last since its results fill the sliderLayout found in initView.
        initParams();
        initBroadcastReceiver();
        initView();
        loadBanner();
        return parentView;
    }

    private void initParams() {
        titles = Arrays.asList(getResources().getStringArray(R.array.main_recommend_titles));
    }

    public void initView() {
        pager = (ViewPager) parentView.findViewById(R.id.pager);
        topLayout = parentView.findViewById(R.id.top_layout);
        sliderLayout = (SliderLayout) parentView.findViewById(R.id.recommend_slider_banner);

        indicator = (AnimTabPageIndicator) parentView.findViewById(R.id.indicator);
        View title_bottom_line = parentView.findViewById(R.id.title_bottom_line);
        sliderLayout.getPagerIndicator().setIndicatorStyleResource(R.drawable.tip_selected,
                R.drawable.tip_unselected);
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
        // 设置banner的宽高与真实图片比例相同
        ViewGroup.LayoutParams banner_params = sliderLayout.getLayoutParams();
        // Slider height follows a 720:500 image ratio over the screen width minus 7dp on each
        // side; e.g. a 1080px screen at density 3 (7dp = 21px) gives (1080 - 42) * 500 / 720 = 720
        // with integer division.
        banner_params.height = (DisplayUtil.getDW(getActivity()) -
                DisplayUtil.dip2px(getActivity(), 7f) * 2) * 500 / 720;

        LinearLayout.LayoutParams pagerIndicatorParams = (LinearLayout.LayoutParams) indicator
                .getLayoutParams();
        sliderLayout.setLayoutParams(banner_params);
        sliderLayout.addOnPageChangeListener(new ViewPagerEx.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The header may slide up until only an action-bar-high strip of the banner is left; a
        // 720px banner and a 168px action bar give 552.
        topBannerHeight = banner_params.height - getResources().getDimensionPixelSize(R.dimen.actionBarSize);
        // Full header height (banner, indicator with its bottom margin, and divider line), handed
        // to every child page.
        topLayoutHeight = banner_params.height + pagerIndicatorParams.height + pagerIndicatorParams.bottomMargin
                + title_bottom_line.getLayoutParams().height;
        initViewPager();
    }

    /**
     * initialize viewpager
     */
    private void initViewPager() {
        fragments = new ArrayList<>();
        // Each page gets an index from 0 to 3 in pager order plus the header height; the last page
        // is the one GOTO_CATEGORY jumps to.
        fragments.add(new MainRecommendFragment(0, topLayoutHeight));
        fragments.add(new OnlineFontFragment("new", 1, topLayoutHeight));
        fragments.add(new OnlineFontFragment("hot", 2, topLayoutHeight));
        fragments.add(new OnlineFontPageFragment("all", 3, topLayoutHeight));
        mAdapter = new MyViewPagerAdapter(getChildFragmentManager(), fragments);
        // Lets getItem attach this fragment as each page's ScrollTabHolder so list scrolls reach
        // onScroll.
        mAdapter.setTabHolderScrollingContent(this);
        pager.setAdapter(mAdapter);
        indicator.setViewPager(pager);
        indicator.setCurrentItem(currentPosition);
        // Page changes are observed through the indicator, which drives onPageSelected here.
        indicator.setOnPageChangeListener(this);
    }

    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GOTO_CATEGORY);
        intentFilter.addAction("changeLanguage");
        // Unregistered in onDestroy; both actions are handled by MyBroadcastReceiver.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
    }

    private void loadBanner() {
        MainRecommendRequestHelper.queryMainRecommend(4,
                new MainRecommendRequestHelper.MainRecommendCallback() {
                    @Override
                    public void onQueryStart() {
                    }

                    @Override
                    public void onQueryFailed() {
                    }

                    @Override
                    public void onQuerySuccess(List<RecommendFont> fonts) {
                        // An empty or null result leaves the current banners untouched; otherwise
                        // the list goes to FetchDataTask, which may add one entry before it is
                        // shown.
                        if (fonts == null || fonts.isEmpty()) {
                            return;
                        }
                        new FetchDataTask(fonts).execute(url);
                    }
                });
    }

    private void loadAd(List<RecommendFont> fonts) {
        // Hands fonts to setBannerData only while hasAdRequested is false and the fragment is
        // still attached to an activity.
        if (!hasAdRequested && getActivity() != null) {
            try {
                setBannerData(fonts);
            } catch (NullPointerException ex) {
                setBannerData(fonts);
            }
            return;
        }
    }

    private synchronized void setBannerData(List<RecommendFont> fonts) {
        if (fonts == null || fonts.isEmpty())
            return;

        boolean is_font_changed = false;
        // The slider is rebuilt only when the list differs from the one shown, judged first by
        // size and then by banner name position by position; an identical list returns early so
        // the banners are not reloaded.
        if (bannersData == null ||
                bannersData.size() != fonts.size()) {
            is_font_changed = true;
            bannersData = fonts;
        } else {
            for (int i = 0; i < bannersData.size(); ++i) {
                //防止刷新数据
                if (!bannersData.get(i).getBannerName().equals(fonts.get(i).getBannerName())) {
                    is_font_changed = true;
                    bannersData = fonts;
                    break;
                }
            }
        }

        if (!is_font_changed)
            return;

        // always clean banners
        sliderLayout.removeAllSliders();

        // Entries whose ignore() is true are dropped and the rest are numbered from 1 in list
        // order, so the numbering has no gaps.
        int count = 0;
        List<BaseSliderView> list = new ArrayList<>();
        for (RecommendFont font : fonts) {
            if (font.ignore()) continue;
            list.add(new BannerImageView(getActivity(), font, ++count));
        }
        for (BaseSliderView slider : list) {
            sliderLayout.addSlider(slider);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount, int pagerPosition) {
        // Only the visible page moves the header; the scroll is capped at topBannerHeight and
        // applied as a negative translation, e.g. a scroll of 782 with a cap of 552 becomes a
        // shift of -552.
        if (pager.getCurrentItem() == pagerPosition) {
            int scrollY = getScrollY(view);
            scrollY = scrollY >= topBannerHeight ? topBannerHeight : scrollY;
            ViewHelper.setTranslationY(topLayout, -scrollY);
            setActionBarBgAlpha();
        }
    }

    private void setActionBarBgAlpha() {
        // Alpha grows from 0 to 255 as the header slides up; a translation of -276 with
        // topBannerHeight 552 gives a ratio of 0.5 and alpha 127.
        float scrollProportion = clamp(ViewHelper.getTranslationY(topLayout) / -topBannerHeight, 0, 1) * 255;

        int sourceAlpha = Color.argb((int) (scrollProportion), 0xFF, 0xFF, 0xFF);

        if (getActivity() instanceof MainActivity) {
            int baseColor = this.getResources().getColor(R.color.colorPrimary);
            // ANDing white at that alpha with the primary color keeps the primary RGB and, when
            // the primary color is opaque, takes the computed alpha.
            int preColor = sourceAlpha & baseColor;
            ((MainActivity) getActivity()).setActionBarColor(preColor);
        }
    }

    /**
     * Estimates scroll distance assuming every row has the first visible child's height, adding
     * topBannerHeight once row 0 is off screen; e.g. first visible position 2, row height 100 and
     * top -30 give 30 + 200 + 552 = 782. An empty list returns 0.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = topBannerHeight;
        }

        return -top + firstVisiblePosition * c.getHeight() + headerHeight;
    }

    @Override
    public void adjustScroll(int scrollHeight) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        // Logs a tracker event named by the tab's title, so titles must hold an entry for every
        // page index.
        XMTracker.onEvent(getActivity(), "zh_ziti_page", titles.get(position));
        // valueAt works as a lookup by page because the adapter inserted keys 0..n-1 in order; the
        // page is told the header's visible height, e.g. height 900 with translation -552 gives
        // 348.
        ScrollTabHolder currentHolder = mAdapter.getScrollTabHolders().valueAt(position);
        // fix the scroll problem
        currentHolder.adjustScroll((int) (topLayout.getHeight() + ViewHelper.getTranslationY(topLayout)));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The first tab asks the activity, by broadcast, for the fullscreen collapsing touch mode;
        // any other tab turns it off.
        if (pager.getCurrentItem() == 0) {
            //启用全屏模式间折叠效果
            getActivity().sendBroadcast(new Intent("touchmode_fullscreen"));
        } else {
            //不启用滚动
            getActivity().sendBroadcast(new Intent("touchmode_none"));
        }

        // Banner auto cycling runs only while resumed; onPause stops it.
        if (sliderLayout != null) sliderLayout.startAutoCycle();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sliderLayout != null) sliderLayout.stopAutoCycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the action-bar tint from the header's current translation whenever this
        // fragment is shown again.
        if (!hidden) setActionBarBgAlpha();
    }

    /**
     * Keeps every page for the pager's lifetime and maps each index to its ScrollTabHolder for
     * onPageSelected.
     */
    final class MyViewPagerAdapter extends FragmentPagerAdapter {

        private ArrayList<ScrollTabHolderFragment> fragments;
        private SparseArrayCompat<ScrollTabHolder> mScrollTabHolders;
        private ScrollTabHolder mListener;

        public MyViewPagerAdapter(FragmentManager fm, ArrayList<ScrollTabHolderFragment> fragments) {
            super(fm);
            // A null list fails here at construction rather than at the first getCount call.
            if (fragments == null) {
                throw new NullPointerException("the fragments must be unNull");
            }
            this.fragments = fragments;
            this.mScrollTabHolders = new SparseArrayCompat<>();
            for (int i = 0; i < this.fragments.size(); i++) {
                ScrollTabHolderFragment fragment = fragments.get(i);
                mScrollTabHolders.put(i, fragment);
            }
        }

        public void setTabHolderScrollingContent(ScrollTabHolder listener) {
            mListener = listener;
        }

        @Override
        public Fragment getItem(int position) {
            ScrollTabHolderFragment fragment = fragments.get(position);
            if (mListener != null) {
                // The holder is set when the pager first asks for a page, so
                // setTabHolderScrollingContent must be called before the adapter is attached.
                fragments.get(position).setScrollTabHolder(mListener);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes the titles resource array, which needs at least one entry per page.
            return titles.get(position);
        }

        public SparseArrayCompat<ScrollTabHolder> getScrollTabHolders() {
            return mScrollTabHolders;
        }

        /**
         * Left empty, so pages are not detached when they leave the pager's range.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (GOTO_CATEGORY.equals(action)) {
                if (pager != null) {
                    // Jumps to the last page, which initViewPager fills with the "all" list.
                    currentPosition = fragments.size() - 1;
                    pager.setCurrentItem(currentPosition);
                }
            } else if ("changeLanguage".equals(action)) {
                // Re-queries banners after a language change; setBannerData still skips a list
                // identical to the one shown.
                loadBanner();
            }
        }
    }

    public static final String GOTO_CATEGORY = "gotoCategory";

    private BroadcastReceiver broadcastReceiver = new MyBroadcastReceiver();

    /**
     * Last list shown in the slider, compared against new results by setBannerData.
     */
    private List<RecommendFont> bannersData;

    private boolean hasAdRequested = false;

    /**
     * Downloads the image at the given address off the main thread; the decoded bitmap only serves
     * to show that the image is reachable, and onPostExecute then works on the font list.
     */
    public class FetchDataTask extends AsyncTask<String, Void, Bitmap> {
        private List<RecommendFont> resultFonts;

        public FetchDataTask(List<RecommendFont> resultFonts) {
            this.resultFonts = resultFonts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;
            try {
                URL webUrl = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) webUrl.openConnection();
                try {
                    InputStream in = con.getInputStream();
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } finally {
                    con.disconnect();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // On success the first entry at position "lun_3" is removed and one built entry
                // using the same image address is appended in its place.
                for (RecommendFont test : resultFonts) {
                    if ("lun_3".equals(test.getBannerPosition())) {
                        resultFonts.remove(test);
                        break;
                    }
                }
                RecommendFont recommendFont = new RecommendFont();
                recommendFont.setBannerAdsName("activity");
                recommendFont.setBannerImgUrl(url);
                recommendFont.setBannerDesc("activity");
                recommendFont.setBannerkind("activity");
                recommendFont.setBannerPosition("lun_3");
                resultFonts.add(recommendFont);
            }
            // Runs whether or not the download worked; on failure the fetched list is shown
            // unchanged.
            setBannerData(resultFonts);
        }
    }

}
