/*
 * Sets up a tabbed page whose titles come from the expand_tabs array. Its three pages are two
 * ExpandAdapterFragment instances, which differ only in their software_type argument, with an
 * ExpandMoreFragment between them. initTab registers a receiver on the activity for the "gotoroot"
 * action, and onDestroy unregisters it. When that action arrives, the receiver moves the pager to
 * the tab whose title equals the root string. On resume, the fragment broadcasts a touch-mode
 * action chosen by which tab is showing.
 */
package com.torberio.font.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torberio.font.R;
import com.torberio.font.fragment.ExpandAdapterFragment;
import com.torberio.font.fragment.ExpandMoreFragment;
import com.torberio.font.ui.base.BaseTabFragment;
import com.torberio.font.utils.ArrayUtils;

public class AdaptationFragment extends BaseTabFragment {
    private BroadcastReceiver receiver;
    public static AdaptationFragment newInstance(Bundle bundle) {
        AdaptationFragment adaptationFragment = new AdaptationFragment();
        if (bundle != null) {
            adaptationFragment.setArguments(bundle);
        }
        return adaptationFragment;
    }

    @Override
    protected void initTab() {
        registerReceiver();
        setTitles(getResources().getStringArray(R.array.expand_tabs));

        Bundle bundle = new Bundle();
        bundle.putInt("software_type", 0);

        Bundle bundle1 = new Bundle();
        bundle1.putInt("software_type",1);

        // The first page gets software_type 1 and the third gets 0; this page order must line up
        // with the order of titles in expand_tabs.
        setFragment(ExpandAdapterFragment.newInstance(bundle1),
                new ExpandMoreFragment(),ExpandAdapterFragment.newInstance(bundle));
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_expand;
    }

    private void registerReceiver() {
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String name = null;
                // name stays null for any other action, so the lookup below searches for a null
                // title.
                if ("gotoroot".equals(intent.getAction())) {
                    name = getString(R.string.root);
                }
                int pos = ArrayUtils.getIndex(getResources().getStringArray(R.array.expand_tabs), name, 0);
                viewPager.setCurrentItem(pos);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("gotoroot");
        // Registered on the activity rather than the fragment, so the matching unregisterReceiver
        // in onDestroy must also go through getActivity().
        getActivity().registerReceiver(receiver,filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the first tab asks for full-screen touch mode; every other tab sends
        // "touchmode_none".
        if (viewPager.getCurrentItem() == 0) {
            getActivity().sendBroadcast(new Intent("touchmode_fullscreen"));
        } else {
            getActivity().sendBroadcast(new Intent("touchmode_none"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(receiver);
    }
}
