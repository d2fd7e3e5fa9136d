/*
 * Assigns the fragment's mRecylerView field from the view with id recycerview_list when the
 * fragment is bound, and fails if that view is missing. On unbind it sets the field back to null,
 * so code that runs later can check for null.
 */
package com.torberio.font.ui.launcher;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.torberio.font.R;

public class LauncherHomeFragment$$ViewBinder <T extends LauncherHomeFragment> implements ButterKnife.ViewBinder<T> {
    public LauncherHomeFragment$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.mRecylerView = (RecyclerView)finder.castView((View)finder.findRequiredView(source, R.id.recycerview_list, "field 'mRecylerView'"), R.id.recycerview_list, "field 'mRecylerView'");
    }

    @Override
    public void unbind(T target) {
        target.mRecylerView = null;
    }
}
