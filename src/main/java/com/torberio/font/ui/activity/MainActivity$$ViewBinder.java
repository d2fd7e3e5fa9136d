/*
 * Binds MainActivity's bottom-tab views at runtime. bind looks up each required view by resource
 * id in the source through the Finder, casts it into the matching field of the target, and
 * attaches click listeners that all forward to target.menuTabOnClick. unbind nulls those fields
 * again. The description string passed with each lookup names the field or method being bound, for
 * the Finder's error message when a view is missing. The four tab containers share one handler,
 * which tells them apart by view id.
 */
package com.torberio.font.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torberio.font.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_recommend, "field 'recommendTV'");
    target.recommendTV = finder.castView(view, R.id.tv_recommend, "field 'recommendTV'");
    view = finder.findRequiredView(source, R.id.tv_category, "field 'categoryTV'");
    target.categoryTV = finder.castView(view, R.id.tv_category, "field 'categoryTV'");
    view = finder.findRequiredView(source, R.id.tv_campaign, "field 'diacoverTV'");
    target.diacoverTV = finder.castView(view, R.id.tv_campaign, "field 'diacoverTV'");
    view = finder.findRequiredView(source, R.id.iv_campaign_message_indicator, "field 'campaignMessageIndicator'");
    target.campaignMessageIndicator = finder.castView(view, R.id.iv_campaign_message_indicator, "field 'campaignMessageIndicator'");
    // rl_campaign is both stored in campaignRL and wired to the click handler, while the other
    // three containers are only wired and not stored.
    view = finder.findRequiredView(source, R.id.rl_campaign, "field 'campaignRL' and method 'menuTabOnClick'");
    target.campaignRL = view;
    // DebouncingOnClickListener suppresses repeat clicks that come in quick succession, so a rapid
    // double tap reaches menuTabOnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.menuTabOnClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_manage, "field 'mineTV'");
    target.mineTV = finder.castView(view, R.id.tv_manage, "field 'mineTV'");
    view = finder.findRequiredView(source, R.id.rl_recommend, "method 'menuTabOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.menuTabOnClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_category, "method 'menuTabOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.menuTabOnClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.rl_manage, "method 'menuTabOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.menuTabOnClick(clickedView);
      }
    });
  }

  /**
   * Clears only the fields that bind set; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.recommendTV = null;
    target.categoryTV = null;
    target.diacoverTV = null;
    target.campaignMessageIndicator = null;
    target.campaignRL = null;
    target.mineTV = null;
  }
}
