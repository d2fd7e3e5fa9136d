/*
 * Fills ExpandAdapterFragment's view fields from its inflated layout. bind looks up both required
 * views by id and casts the list view to RecyclerView, and unbind sets both fields back to null.
 */
package com.torberio.font.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.torberio.font.R;

public class ExpandAdapterFragment$$ViewBinder<T extends com.torberio.font.fragment.ExpandAdapterFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view_recyclerView;
    view_recyclerView = finder.findRequiredView(source, R.id.recycerview, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) finder.castView(view_recyclerView, R.id.recycerview, "field 'mRecyclerView'");
    target.mLoadLayout = finder.findRequiredView(source, R.id.load_layout, "field 'mLoadLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mRecyclerView = null;
    target.mLoadLayout = null;
  }
}
