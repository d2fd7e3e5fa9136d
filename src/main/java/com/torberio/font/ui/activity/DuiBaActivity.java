/*
 * Opens the url from the intent in a WebView with JavaScript and DOM storage on, and closes at
 * once when the extra is empty. Every link loads in this same view, and each non-empty page title
 * replaces the screen title. The back key steps back through the view's history while it can, and
 * the view is destroyed with the activity.
 */
package com.torberio.font.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.torberio.font.R;
import com.torberio.font.ui.base.BaseActivity;

/**
 * The points mall: a web view of the "url" extra (the mall's auto-login or its records page).
 * Links stay inside the view, the page title becomes the screen title, and back walks the page
 * history before leaving.
 */
public class DuiBaActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        // Finishes before setContentView, so webView stays null; onKeyDown and onDestroy check for
        // that.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_web_view);
        setTitle(R.string.account_duiba_title);
        webView = (WebView) findViewById(R.id.webview_tip);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps navigation inside this view
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    setTitle(title);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
