/*
 * ButterKnife binder that looks up four views of a SplashActivity by id and stores them in its
 * fields; unbind nulls the same four fields. findRequiredView fails if an id is missing from the
 * layout, and the quoted field name appears in that error.
 */
package com.torberio.font.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.torberio.font.R;

public class SplashActivity$$ViewBinder<T extends com.torberio.font.ui.activity.SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.splash_bg, "field 'splashBg'");
    target.splashBg = finder.castView(view, R.id.splash_bg, "field 'splashBg'");
    view = finder.findRequiredView(source, R.id.channel_logo, "field 'channelLogo'");
    target.channelLogo = finder.castView(view, R.id.channel_logo, "field 'channelLogo'");
    // The R.id.iv_slogan view is stored in the field named ivLogin, whose type in SplashActivity
    // is RatioImageView.
    view = finder.findRequiredView(source, R.id.iv_slogan, "field 'ivLogin'");
    target.ivLogin = finder.castView(view, R.id.iv_slogan, "field 'ivLogin'");
    view = finder.findRequiredView(source, R.id.layout_adv, "field 'layoutAdv'");
    target.layoutAdv = finder.castView(view, R.id.layout_adv, "field 'layoutAdv'");
  }

  @Override public void unbind(T target) {
    target.splashBg = null;
    target.channelLogo = null;
    target.ivLogin = null;
    target.layoutAdv = null;
  }
}
