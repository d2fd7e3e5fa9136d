/*
 * Pager adapter for guide pages that builds a GuideFragment for each position from a one-entry
 * image table, passing along the image URL and app name; the page count depends on the ad flag and
 * every page uses the same indicator icon.
 */
package com.torberio.font.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.calroro.fontwidget.viewpagerindicator.IconPagerAdapter;
import com.torberio.font.R;
import com.torberio.font.ui.fragment.GuideFragment;

public class GuideFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter{
    private int[] imageResource = new int[] { 0 };
    private GuideFragment helpFragment;
    private String imageUrl;
    private boolean adShow;
    private String appName;

    public GuideFragmentAdapter(FragmentManager fm, String imageUrl, String appName, boolean adShow) {
        super(fm);
        this.imageUrl = imageUrl;
        this.adShow = adShow;
        this.appName = appName;
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is built on each call, and the field keeps only the most recently
        // created one.
        helpFragment = GuideFragment.newInstance(imageResource[position], position, imageUrl, appName);
        return helpFragment;
    }
    @Override
    public int getCount() {
        // With the single table entry, adShow true gives one page and false gives zero pages.
        return adShow ? imageResource.length : imageResource.length - 1;
    }

    @Override
    public int getIconResId(int index) {
        return R.drawable.icons_indicator;
    }

}
