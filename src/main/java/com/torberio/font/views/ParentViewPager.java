/*
 * A ViewPager that reports any nested ViewPager as scrollable. A horizontal drag that begins over
 * an inner pager is therefore left to that pager instead of turning this one. For all other views,
 * an optional PagerScrollListener is told of each check before the normal ViewPager logic decides.
 */
package com.torberio.font.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class ParentViewPager extends ViewPager {

    private PagerScrollListener listener;

    public ParentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        // ViewPager asks canScroll whether a child can take a horizontal scroll of dx; returning
        // true stops this pager from taking over the drag.
        if (view != this && view instanceof ViewPager) {
            return true;
        }
        // The listener only observes; its call does not change the result.
        if (listener != null) {
            listener.scroll(view, checkV, dx, x, y);
        }

        return super.canScroll(view, checkV, dx, x, y);
    }

    public PagerScrollListener getListener() {
        return listener;
    }

    public void setListener(PagerScrollListener listener) {
        this.listener = listener;
    }

    public static interface PagerScrollListener {

        public void scroll(View view, boolean checkV, int dx, int x, int y);

    }

    @Override
    public boolean canScrollVertically(int direction) {
        return super.canScrollVertically(direction);
    }
}
