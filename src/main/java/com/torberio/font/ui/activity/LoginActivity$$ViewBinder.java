/*
 * Connects LoginActivity's QQ and Weibo login rows to bindQQ and bindSina. findRequiredView
 * requires both ids in the layout. DebouncingOnClickListener drops rapid repeat taps so a login is
 * not started twice.
 */
package com.torberio.font.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.torberio.font.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ll_login_qq, "method 'bindQQ'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_login_sina, "method 'bindSina'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.bindSina();
      }
    });
  }

  /**
   * Nothing to release, because bind set only click listeners and assigned no fields.
   */
  @Override
  public void unbind(T target) {
  }
}
