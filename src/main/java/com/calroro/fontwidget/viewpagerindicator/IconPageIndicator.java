/*
 * Builds one ImageView per page from the adapter's icon resources and marks the current page's
 * icon as selected. Selection comes only from onPageSelected; scroll events are ignored, so the
 * icons do not follow a drag. Each selection also centres that icon in the scrolling row, posted
 * so it runs after layout.
 */
package com.calroro.fontwidget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Row of page icons, one per page of a ViewPager whose adapter implements IconPagerAdapter. The
 * current page's icon is in the selected state and scrolled into view.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private final LinearLayout iconsLayout;
    private ViewPager viewPager;
    private int selectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setGravity(Gravity.CENTER);
        // The gravity centres the row when it is narrower than the view.
        addView(iconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        iconsLayout.removeAllViews();
        // The adapter must implement IconPagerAdapter, or this cast throws ClassCastException.
        IconPagerAdapter iconAdapter = (IconPagerAdapter) viewPager.getAdapter();
        int count = iconAdapter.getCount();
        int margin = (int) (4 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < count; i++) {
            ImageView view = new ImageView(getContext());
            view.setImageResource(iconAdapter.getIconResId(i));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            iconsLayout.addView(view, lp);
        }
        // Clamps to the last icon: current item 5 with 3 pages gives 2. With no pages it gives 0,
        // and setCurrentItem then has no icon to scroll to.
        selectedIndex = Math.min(viewPager.getCurrentItem(), Math.max(count - 1, 0));
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    private void setCurrentItem(int item) {
        selectedIndex = item;
        for (int i = 0; i < iconsLayout.getChildCount(); i++) {
            iconsLayout.getChildAt(i).setSelected(i == item);
        }
        // An index past the last icon still clears every selection but scrolls nowhere.
        if (item < iconsLayout.getChildCount()) {
            final View icon = iconsLayout.getChildAt(item);
            // Posted because the icon's left edge and width are only known after layout.
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the icon: left 300 and width 40 in a 200px view scrolls to 300 - 80
                    // = 220.
                    smoothScrollTo(icon.getLeft() - (getWidth() - icon.getWidth()) / 2, 0);
                }
            });
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
