/*
 * Connects SearchActivity's search bar and toolbar fields to their views. The bind method looks up
 * each required view by resource id in the given source and casts it into its field. The unbind
 * method sets both fields back to null.
 */
package com.torberio.font.ui.activity;

import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.torberio.font.R;

public class SearchActivity$$ViewBinder<T extends com.torberio.font.ui.activity.SearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field description is passed with each lookup and cast so that a failure can name
    // the field involved.
    view = finder.findRequiredView(source, R.id.search_bar, "field 'searchBar'");
    target.searchBar = (AppCompatEditText) finder.castView(view, R.id.search_bar, "field 'searchBar'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  /**
   * Clears both references so the target stops holding its views after unbinding.
   */
  @Override public void unbind(T target) {
    target.searchBar = null;
    target.mToolbar = null;
  }
}
