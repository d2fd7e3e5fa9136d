/*
 * Serves a fixed list of fragments to a ViewPager, with optional page titles; the array and
 * fragment-only constructors both delegate to the list-based one, which rejects a null fragment
 * list but accepts null titles.
 */
package com.torberio.font.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.Arrays;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private List<String> titles;

    public FragmentAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
        this(fm, Arrays.asList(titles), Arrays.asList(fragments));
    }

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, null, fragments);
    }

    /**
     * Titles may be null or shorter than the fragment list; the page count comes only from the
     * fragments.
     */
    public FragmentAdapter(FragmentManager fm, List<String> titles, List<Fragment> fragments) {
        super(fm);
        if (fragments == null) {
            throw new NullPointerException("fragments must not be null");
        }

        this.titles = titles;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Example: with three fragments and two titles, position 2 finds no title and the method
        // returns null.
        if (titles != null && !titles.isEmpty() && titles.size() > position) {
            return titles.get(position);
        }

        return null;
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

}
