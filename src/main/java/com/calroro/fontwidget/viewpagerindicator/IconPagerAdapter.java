package com.calroro.fontwidget.viewpagerindicator;

/**
 * A pager adapter whose pages each have an icon, shown by IconPageIndicator.
 */
public interface IconPagerAdapter {
    /**
     * Drawable resource shown for the page; a state list with state_selected marks the current
     * page.
     */
    int getIconResId(int index);

    int getCount();
}
