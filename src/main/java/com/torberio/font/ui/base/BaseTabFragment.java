package com.torberio.font.ui.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torberio.font.R;
import com.torberio.font.adapter.FragmentAdapter;

/**
 * Fragment with a row of tabs over a ViewPager of child fragments. Subclasses set the titles and
 * pages in initTab(); titles pair with pages by position.
 */
public abstract class BaseTabFragment extends BaseFragment {
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    private String[] titles;
    private Fragment[] fragments;

    /**
     * Calls setTitles and setFragment; runs once, from onCreate.
     */
    protected abstract void initTab();

    /**
     * Layout holding a TabLayout with id tabs and a ViewPager with id pager. 0, the default,
     * builds the tabs and the pager in code.
     */
    protected int getContentView() {
        return 0;
    }

    protected void setTitles(String[] titles) {
        this.titles = titles;
    }

    protected void setFragment(Fragment... fragments) {
        this.fragments = fragments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Once per fragment, so receivers or pages set up there are not made again when the view
        // is rebuilt.
        initTab();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (getContentView() != 0) {
            view = inflater.inflate(getContentView(), container, false);
            viewPager = (ViewPager) view.findViewById(R.id.pager);
            tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        } else {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.VERTICAL);
            tabLayout = new TabLayout(getActivity());
            layout.addView(tabLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            viewPager = new ViewPager(getActivity());
            // A FragmentPagerAdapter needs the pager to have an id, and the same one after the
            // view is rebuilt so restored pages find their container.
            viewPager.setId(R.id.pager);
            layout.addView(viewPager, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            view = layout;
        }
        Fragment[] pages = fragments == null ? new Fragment[0] : fragments;
        String[] names = titles == null ? new String[0] : titles;
        viewPager.setAdapter(new FragmentAdapter(getChildFragmentManager(), names, pages));
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
        }
        return view;
    }
}
