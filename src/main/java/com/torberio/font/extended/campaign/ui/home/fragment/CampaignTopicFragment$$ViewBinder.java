/*
 * Copies three views from the inflated layout into CampaignTopicFragment's fields by resource id,
 * and clears those fields again on unbind.
 */
package com.torberio.font.extended.campaign.ui.home.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.torberio.font.R;

public class CampaignTopicFragment$$ViewBinder<T extends CampaignTopicFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, using the quoted field name in its message;
    // castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.recycerview, "field 'mRecycerview'");
    target.mRecycerview = finder.castView(view, R.id.recycerview, "field 'mRecycerview'");
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    target.mSwipeRefreshLayout = finder.castView(view, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'");
    view = finder.findRequiredView(source, R.id.load_layout, "field 'loadLayout'");
    target.loadLayout = finder.castView(view, R.id.load_layout, "field 'loadLayout'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields drops the references to views of the old layout.
    target.mRecycerview = null;
    target.mSwipeRefreshLayout = null;
    target.loadLayout = null;
  }
}
