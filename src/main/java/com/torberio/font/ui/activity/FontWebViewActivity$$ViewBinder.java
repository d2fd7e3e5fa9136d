/*
 * Binds the three views that FontWebViewActivity reads to its fields, looking each up by id in the
 * given source, and unbind sets the same fields back to null so the activity no longer holds those
 * views.
 */
package com.torberio.font.ui.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.torberio.font.R;

public class FontWebViewActivity$$ViewBinder<T extends FontWebViewActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView reports an error naming the field when the id is absent, and castView
        // converts the found view to the field's declared type.
        target.mWebView = finder.castView((View) finder.findRequiredView(source, R.id.webView, "field 'mWebView'"), R.id.webView, "field 'mWebView'");
        target.mProgressBar = finder.castView((View) finder.findRequiredView(source, R.id.mProgress, "field 'mProgressBar'"), R.id.mProgress, "field 'mProgressBar'");
        target.rlRoot = finder.castView((View) finder.findRequiredView(source, R.id.rl_root, "field 'rlRoot'"), R.id.rl_root, "field 'rlRoot'");
    }

    @Override
    public void unbind(T target) {
        target.mWebView = null;
        target.mProgressBar = null;
        target.rlRoot = null;
    }
}
