/*
 * Keeps a row of title tabs and its underline in step with a bound ViewPager by registering itself
 * as the pager's page listener. setViewPager rebuilds the tabs from the adapter. Page scroll
 * events move the underline in TabStrip and the horizontal scroll position together, page
 * selection recolours the titles, and an idle scroll state snaps the underline to the selected
 * tab. Each event is passed on to the optional outer listener after the indicator has handled it.
 * selectedIndex holds the last selected page for that snap.
 */
package com.calroro.fontwidget.viewpagerindicator;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab row for a ViewPager: one title per page (the adapter's getPageTitle), tapping a title
 * selects its page, and an underline slides between titles as the pager moves. Tabs share the
 * width when they fit and scroll sideways when they don't. The selected title and the underline
 * use the theme's colorPrimary.
 */
public class AnimTabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int NORMAL_TEXT_COLOR = 0xFF666666;
    private static final int DEFAULT_SELECTED_COLOR = 0xFFFF5A5F;

    private final TabStrip tabStrip;
    private final int selectedColor;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    private final OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // A child's position in the strip is its page index, since tabs are added in page
            // order.
            int index = tabStrip.indexOfChild(view);
            if (viewPager != null && index >= 0) {
                viewPager.setCurrentItem(index);
            }
        }
    };

    public AnimTabPageIndicator(Context context) {
        this(context, null);
    }

    public AnimTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Falls back to DEFAULT_SELECTED_COLOR when the theme defines no colorPrimary.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorPrimary});
        selectedColor = a.getColor(0, DEFAULT_SELECTED_COLOR);
        a.recycle();
        tabStrip = new TabStrip(context, selectedColor);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        // Binding the same pager again does nothing, so the tabs are not rebuilt.
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            // Unhooks the old pager so its events no longer move these tabs.
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    /**
     * Receives the pager's page events after the tabs have updated themselves.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // updateSelection runs after the pager call so the tab state matches item even when the
        // pager reports no selection change, as when item is already current.
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        updateSelection(item);
    }

    private void notifyDataSetChanged() {
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // Rebuilds every tab from scratch; an adapter with no pages leaves an empty strip with
        // nothing underlined.
        int count = adapter.getCount();
        int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            TextView tab = new TextView(getContext());
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setSingleLine(true);
            tab.setPadding(padding, 0, padding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(tabClickListener);
            // Width 0 with weight 1: equal shares when the row fits the screen.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        selectedIndex = viewPager.getCurrentItem();
        updateSelection(selectedIndex);
        requestLayout();
    }

    private void updateSelection(int index) {
        markSelected(index);
        tabStrip.setPosition(index, 0f);
        scrollToTab(index, 0f);
    }

    private void markSelected(int index) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? selectedColor : NORMAL_TEXT_COLOR);
        }
    }

    /**
     * Keeps the tab under the underline centred while scrolling.
     */
    private void scrollToTab(int position, float offset) {
        // An index outside the tabs, such as any index when the strip is empty, leaves the scroll
        // unchanged.
        if (position < 0 || position >= tabStrip.getChildCount()) {
            return;
        }
        View tab = tabStrip.getChildAt(position);
        View next = position + 1 < tabStrip.getChildCount() ? tabStrip.getChildAt(position + 1) : null;
        float center = tab.getLeft() + tab.getWidth() / 2f;
        if (next != null) {
            // The target is the centre interpolated towards the next tab: centres 50 and 200 with
            // offset 0.5 give 125, and in a 300px view scrollTo(-25) is clamped by the scroll view
            // to 0.
            center += (next.getLeft() + next.getWidth() / 2f - center) * offset;
        }
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the left page of the pair on screen, and positionOffset is how far the next
        // page has come in, from 0 to just under 1.
        tabStrip.setPosition(position, positionOffset);
        scrollToTab(position, positionOffset);
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        selectedIndex = position;
        // Only the titles change here; the underline follows onPageScrolled.
        markSelected(position);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Once the pager stops, the underline is placed with zero offset under the selected
            // tab, dropping any fraction left from the last scroll event.
            tabStrip.setPosition(selectedIndex, 0f);
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The row of tabs; draws the underline below the tab at position, moved offset of the way
     * towards the next tab.
     */
    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int indicatorHeight;
        private int position;
        private float offset;

        TabStrip(Context context, int color) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw when it has no background; this makes the underline draw.
            setWillNotDraw(false);
            indicatorPaint.setColor(color);
            // 2dp rounded to pixels: at density 3.0 this is 6.
            indicatorHeight = (int) (2 * context.getResources().getDisplayMetrics().density + 0.5f);
        }

        void setPosition(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (position < 0 || position >= getChildCount()) {
                return;
            }
            View tab = getChildAt(position);
            float left = tab.getLeft();
            float right = tab.getRight();
            // The last tab has no next one, so there the underline stays under it whatever the
            // offset.
            if (offset > 0f && position + 1 < getChildCount()) {
                View next = getChildAt(position + 1);
                // Linear slide: offset 0.5 puts the underline halfway between both tabs.
                left += (next.getLeft() - left) * offset;
                right += (next.getRight() - right) * offset;
            }
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
        }
    }
}
