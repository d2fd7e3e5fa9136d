/*
 * Shows a web page in a WebView and changes the buttons around it according to which extra the
 * launching intent carries. onCreate reads the "url" and "title" extras and runs initActionBar,
 * then initWebView and then initData. initWebView binds the views, configures the WebView and its
 * clients, and starts the load. initData sets the mode fields adsCate, font and recommendFont,
 * which the WebViewClient callbacks and onClick read later. A long press on an image can save it
 * through saveImageTask, and downloads started by the page go to DownloadUtils through
 * WebViewDownloadLoadListener.
 */
package com.torberio.font.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.torberio.font.R;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.bean.RecommendFont;
import com.torberio.font.data.bean.ScreenAds;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.DownloadUtils;
import com.torberio.font.utils.ForwardUtil;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.NetworkTools;
import com.torberio.font.utils.PackageUtils;
import com.torberio.font.utils.WindowUtils;
import com.torberio.module.tracker.XMTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.apache.commons.io.IOUtils;

/**
 * One onClick handles every bound view by comparing view identity, and onLongClick is registered
 * only on the WebView.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener,
        View.OnLongClickListener {

    private WebView webView;
    /**
     * Set when the activity is constructed, and used by the anonymous clients and dialogs that
     * need a Context.
     */
    private Context context = this;
    /**
     * Shared by onPageStarted, onPageFinished, onProgressChanged and onReceivedError; a new dialog
     * is created only when none is showing.
     */
    private ProgressDialog progressDialog;
    private LinearLayout shareLayout;
    private ImageView iv_focus_weixin;
    private ImageView iv_focus_facebook;
    /**
     * Share targets inside shareLayout; each shares the current url.
     */
    private LinearLayout weixin, qq, sina, more;
    private Button shared,download;
    private Button btn_focuse;
    private LinearLayout buttomLayout;
    private String title;
    /**
     * Read from the intent, then replaced by commentquesUrl for "help" intents; it is also the
     * text sent by the share targets.
     */
    private String url ;
    /**
     * Set only in the "font" branch of initData; a non-null value enables the font download path
     * and the extra back-key step.
     */
    private Font font;
    /**
     * Filled by the "ads_download", "ads" or "jump" extras; onClick and onPageStarted read it.
     */
    private RecommendFont recommendFont;
    private LinearLayout ll_faq;
    private LinearLayout web_layout;
    
    /**
     * Null, "ads_download" or ".mp3"; it selects which URLs onPageStarted intercepts.
     */
    private String adsCate = null;
    /**
     * Stays empty unless the intent has "source"; it is forwarded to FontPreviewActivity and
     * PackageUtils.jumpActivity.
     */
    private String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        Intent intent = getIntent();        
        url = intent.getStringExtra("url");
        // Must follow the read of url, because it overwrites url for help intents.
        commentquesUrl();
        title = intent.getStringExtra("title");
        if (title == null) {
            title = getString(R.string.app_name);
        }
        // Only a title with exactly one underscore is cut: "Name_12" becomes "Name", while "a_b_c"
        // splits into three parts and is kept whole.
        String splits[] = title.split("_");
        if(splits != null && splits.length == 2){
            title = splits[0];
        }
        // initWebView binds the views that initData changes, so initData has to come after it or
        // it would use unbound fields.
        initActionBar();
        initWebView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent lets initData read the new extras; the WebView is not set up
        // again, so the loaded page stays and only the mode fields and buttons change.
        setIntent(intent);
        initData();
    }
    
    private void followWeChat() {
        // The install check happens before any tracking or navigation; without the package, the
        // method shows a toast and returns.
        boolean installed = PackageUtils.isPackageInstalled(this,"com.tencent.mm");
        if (!installed) {
            Toast.makeText(this, getResources().getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
            return;
        }
        // Uses font.getFontName(), so this path expects font to be set; only the "font" branch of
        // initData wires a listener that calls this method.
        XMTracker.onEvent(context, "zh_click_attention", font.getFontName());        
        // Opens FontPreviewActivity without the download-start flag before jumping away, and then
        // finish closes this page.
        this.downloadFont(false);
        PackageUtils.jumpWeiXinPublic(context);
        WindowUtils.showFollowWechatWindow(context);
        finish();

    }

    /**
     * 初始化数据
     */
    private void initData() {
        Intent intent = getIntent();
        // The branches below form an else-if chain, so only the first matching extra counts; an
        // intent with both "share" and "font" is handled as share.
        if (intent.hasExtra("source")) {
            source = intent.getStringExtra("source");
        }
        if (intent.hasExtra("share")) {
            // Share mode hides the bottom bar and shows the share targets straight away.
            buttomLayout.setVisibility(View.GONE);
            shareLayout.setVisibility(View.VISIBLE);

        } else if (intent.hasExtra("ads_download")) {
            // No views change here; onPageStarted watches for the banner URL of recommendFont
            // instead.
            adsCate = "ads_download";
            recommendFont = (RecommendFont) intent
                    .getSerializableExtra("ads_download");
        } else if (intent.hasExtra("ads")) {
            buttomLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            shared.setVisibility(View.GONE);
            // In ads mode the download button is relabelled, and onClick picks its action from
            // recommendFont's banner kind.
            download.setText(R.string.download_app);
            recommendFont = (RecommendFont) intent.getSerializableExtra("ads");
        } else if (intent.hasExtra("help")) {
            // The FAQ section appears; commentquesUrl has already pointed url at the help page.
            ll_faq.setVisibility(View.VISIBLE);
        }else if(intent.hasExtra("font")){
            buttomLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            shared.setVisibility(View.GONE);
            shared.setText(R.string.attention);
            // In font mode btn_focuse is the only button left visible in the bottom bar.
            btn_focuse.setVisibility(View.VISIBLE);
            btn_focuse.setText(R.string.attention);
            download.setVisibility(View.GONE);
            download.setText(R.string.try_font);             
            font = (Font)intent.getSerializableExtra("font");
            // A listener is attached each time this branch runs, replacing any earlier one.
            btn_focuse.setOnClickListener(new View.OnClickListener() {                
                @Override
                public void onClick(View v) {   
                    followWeChat();                 
                }
            });
        }else if(intent.hasExtra("jump")){
            // Jump mode leaves the share button in its layout default and relabels the download
            // button.
            buttomLayout.setVisibility(View.VISIBLE);
            shareLayout.setVisibility(View.GONE);
            download.setText(R.string.try_luck);
            recommendFont = (RecommendFont) intent
                    .getSerializableExtra("jump");
            
        }else if(intent.hasExtra(".mp3")){
            // Enables the .mp3 interception in onPageStarted.
            adsCate = ".mp3";
        }
    }

    /**
     * 初始化Actionbar
     */
    public void initActionBar() {
        // This title is kept until the page reports its own title to onReceivedTitle.
        setTitle(title);
    }

    /**
     * 初始化WebView显示数据
     */
    public void initWebView() {
        webView = (WebView) findViewById(R.id.webview_tip);
        web_layout = (LinearLayout) findViewById(R.id.web_layout);
        buttomLayout = (LinearLayout) findViewById(R.id.ll_input);
        btn_focuse = (Button) findViewById(R.id.btn_focuse);
        download = (Button) findViewById(R.id.bt_download);
        shared = (Button) findViewById(R.id.bt_share);
        shareLayout = (LinearLayout) findViewById(R.id.share_layout);
        weixin = (LinearLayout) findViewById(R.id.weixin_layout);
        qq = (LinearLayout) findViewById(R.id.qq_layout);
        sina = (LinearLayout) findViewById(R.id.sina_layout);
        more = (LinearLayout) findViewById(R.id.more_layout);
        ll_faq = (LinearLayout) findViewById(R.id.ll_faq);
        iv_focus_weixin = (ImageView) findViewById(R.id.iv_focus_weixin);
        iv_focus_facebook = (ImageView) findViewById(R.id.iv_focus_facebook);
       
        weixin.setOnClickListener(this);
        qq.setOnClickListener(this);
        sina.setOnClickListener(this);
        more.setOnClickListener(this);
        download.setOnClickListener(this);
        shared.setOnClickListener(this);
        iv_focus_weixin.setOnClickListener(this);
        iv_focus_facebook.setOnClickListener(this);
        // Long presses go to onLongClick, which offers to save images.
        webView.setOnLongClickListener(this);
        WebSettings webSettings = webView.getSettings();
        // 允许打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // NARROW_COLUMNS fits text columns to the screen width; DOM storage and JavaScript are
        // needed by pages that use them.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        // setDisplayZoomControls exists from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // 让WebView缩放时隐藏缩放按钮
            webSettings.setDisplayZoomControls(false);
        }
        webView.setDownloadListener(new WebViewDownloadLoadListener());
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
              if(".mp3".equals(adsCate)){
                    // Taking the substring from the last ".mp3" to the end matches only URLs that
                    // end with ".mp3": "a/b.mp3" gives ".mp3" and matches, while "a.mp3?x=1" gives
                    // ".mp3?x=1" and does not.
                    if(url != null && url.contains(".mp3") && ".mp3"
                            .equals(url.substring(url.lastIndexOf(".mp3"), url.length()))){
                        XMTracker.statisticsClickRingDown(context, url);
                        new AlertDialog.Builder(context).setTitle(R.string.sdcard_tip) 
                        .setMessage(R.string.ring_down_text) 
                        .setPositiveButton(R.string.ring_down_ok, new DialogInterface.OnClickListener() { 
                            
                            @Override 
                            public void onClick(DialogInterface dialog, int which) { 
                                dialog.dismiss();
                                // The URL is wrapped in a ScreenAds of type MP3 with a fixed id,
                                // so DownloadUtils.downloadRing can handle it.
                                ScreenAds ads = new ScreenAds();
                                ads.setDownloadurl(url);
                                ads.setId(Constant.GUIDE_ACTIVITY_TAOBAO_ID);
                                ads.setName("test");
                                ads.setType(ScreenAds.AdType.MP3);
                                DownloadUtils.downloadRing(context, ads);
                                
                            }
                        }) .show();
                        // onPageStarted cannot stop the navigation, so returning here only skips
                        // the progress dialog and the super call.
                        return;
                    }
                }else if("ads_download".equals(adsCate)){
                    // recommendFont is set in the same initData branch that sets "ads_download",
                    // so it is non-null here; the banner URL is stored as the download URL and an
                    // ad download starts.
                    if(url != null && url.equals(recommendFont.getBannerUrl())){
                        XMTracker.onEvent(context, "zh_click_web_download_ads_inner", recommendFont.getBannerAdsName());
                        recommendFont.setBannerDownloadUrl(url);
                        DownloadUtils.downloadAds(context, recommendFont,"web");
                        return;
                    }
                }
                // The check stops redirects from stacking dialogs, and any failure to create or
                // show one is ignored so the page keeps loading.
                if (progressDialog == null || !progressDialog.isShowing()) {
                    try {
                        progressDialog = new ProgressDialog(context);
                        progressDialog.setMessage("正在加载....");
                        progressDialog.show();
                    } catch (Exception e) {
                        
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An exact match is loaded in this same view, and returning true tells the WebView
                // that the URL is handled.
                String hgamemainUrl = "http://gc.hgame.com/home/index/appid/APP_ID";
                if (hgamemainUrl.equals(url)) {
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("weixin://")) { //启动微信
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                }
                // Every other URL is loaded by the WebView itself.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                loadUrlFromAsset("html/error.html");
            }

        };
        webView.setWebViewClient(client);
        
        WebChromeClient clients = new WebChromeClient() {
                        
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress above 80 is treated as loaded and the dialog is closed early. Because
                // this callback can fire several times above 80, the event may be recorded more
                // than once for one load.
                if (newProgress > 80) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // This is the activity's title field, not a page title, because setTitle in
                    // onReceivedTitle does not change the field; the default app-name title is not
                    // reported.
                    if(!title.equals(getString(R.string.app_name))){
                        XMTracker.onEvent(context, "zh_webview_open_success", title);
                    }
                 }
                super.onProgressChanged(view, newProgress);
            }
  
            @Override
            public void onReceivedTitle(WebView view, String title) {  
                super.onReceivedTitle(view, title);   
                // The page's own title replaces the action bar title.
                setTitle(title);
            }   
 
             @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null) {
                    // Builds lines such as "[page.js:12] message".
                    String logTxt = String.format("[%s:%s] %s",
                            consoleMessage.sourceId(), consoleMessage.lineNumber(),
                            consoleMessage.message());

                    // Each console level maps to a LOG level, and returning true marks the message
                    // as handled.
                    switch (consoleMessage.messageLevel()) {
                        case TIP:
                            LOG.v(logTxt);
                            break;
                        case LOG:
                            LOG.i(logTxt);
                            break;
                        case WARNING:
                            LOG.w(logTxt);
                            break;
                        case ERROR:
                            LOG.e(logTxt);
                            break;
                        case DEBUG:
                            LOG.d(logTxt);
                            break;
                    }
                    return true;
                }
                return false;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are shown as a toast and logged instead of opening a dialog.
                Toast.makeText(WebViewActivity.this, message, Toast.LENGTH_SHORT).show();
                LOG.i(String.format("[Alert %s] %s", url, message));
                return true;
            }
        };
        webView.setWebChromeClient(clients);
        // Any status other than -1 makes the WebView bypass its cache; a status of -1 keeps the
        // default cache mode.
        if(NetworkTools.checkNetworkStatus(WebViewActivity.this) != -1){
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }else{
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
         webView.loadUrl(url);      
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {           
            // In font mode, back first closes an open share panel, then steps back through the
            // page history; otherwise the default handling applies.
            if (font != null && shareLayout.getVisibility() == View.VISIBLE) {
                shareLayout.setVisibility(View.GONE);
                return true;
            }else if(webView.canGoBack()){
                webView.goBack();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {

        if (v == weixin) {
            XMTracker.shareFontUrl(context, "微信");
            // Each target passes a package name and the current url to ForwardUtil.shareText, and
            // "more" passes an empty package.
            ForwardUtil.shareText(context, "com.tencent.mm", url);
        } else if (v == qq) {
            XMTracker.shareFontUrl(context, "QQ");
            ForwardUtil.shareText(context, "com.tencent.mobileqq", url);
        } else if (v == sina) {
            XMTracker.shareFontUrl(context, "新浪微博");
            ForwardUtil.shareText(context,"com.sina.weibo",url);
        } else if (v == more) {
            XMTracker.shareFontUrl(context, "更多");
            ForwardUtil.shareText(context, "", url);
        } else if (v == download) {
            // A font takes priority; otherwise the banner kind decides: "11" starts an ad
            // download, "8" jumps to the activity URL when it is not empty, and any other kind
            // does nothing.
            if(font != null){
                XMTracker.onEvent(context, "zh_click_web_download_font", font.getFontName());
                Toast.makeText(context, getString(R.string.download_mes), Toast.LENGTH_LONG).show();
                this.downloadFont(true);
            }else if(recommendFont != null && "11".equals(recommendFont.getBannerkind())){
                XMTracker.onEvent(context, "zh_click_web_download_ads", recommendFont.getBannerAdsName());
                DownloadUtils.downloadAds(context, recommendFont,"web");
            }else if(recommendFont != null && "8".equals(recommendFont.getBannerkind())){
                String activityUrl = recommendFont.getActivityUrl();
                       XMTracker.onEvent(context, "zh_click_web_jump_activity", activityUrl);
                    if (activityUrl != null && !"".equals(activityUrl)) {
                        PackageUtils.jumpActivity(context, activityUrl,source);
                    }
            }
        } else if (v == shared) {
            XMTracker.onEvent(context, "zh_click_web_shared_url");
                    // The share button only opens the share panel; the back key can close it again
                    // when font is set.
                    shareLayout.setVisibility(View.VISIBLE);  
                  
        }else if(v == iv_focus_weixin){
            // The same install check as followWeChat, but this path does not track, download or
            // finish.
            boolean installed = PackageUtils.isPackageInstalled(this,"com.tencent.mm");
            if (!installed) {
                Toast.makeText(this, getResources().getString(R.string.install_weixin), Toast.LENGTH_SHORT).show();
                return;
            }
            PackageUtils.jumpWeiXinPublic(this);
            WindowUtils.showFollowWechatWindow(this);
        }else if(v == iv_focus_facebook){
            // Opens a fixed page with ACTION_VIEW in whatever app handles it.
            Intent intent= new Intent(); 
            intent.setAction("android.intent.action.VIEW"); 
            intent.setData(Uri.parse("http://www.facebook.com/ExamplePage")); 
            context.startActivity(intent); 
        }
    }

    /**
     * 下载字体，跳转到预览页面，并开始下载
     */
    protected void downloadFont(boolean showDialog) {
        // With no font this does nothing. The download_start flag is true from the download button
        // and false from followWeChat.
        if (font != null) {
            XMTracker.onEvent(context, "zh_click_web_download_font", font.getFontName());
            Intent intent = new Intent();
            intent.putExtra("source", source);
            intent.putExtra("font", font);
            intent.putExtra("download_start", showDialog);
            intent.setClass(context, FontPreviewActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Only the WebView registers this listener, so the cast holds.
        WebView webView = (WebView) v;
        final WebView.HitTestResult result = webView.getHitTestResult();
        if (result == null) {
            return false;
        }
        // Only image hits are handled, and the hit's extra holds the image URL; other hits fall
        // through to default handling.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
            final String url = result.getExtra();
            startWebDialog(url);
            return true;
        }
        return false;
    }

    /**
     * 弹出保存图片对话框
     *
     * @param url 图片Url
     */

    public void startWebDialog(final String url) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage("是否保存图片")
                .setPositiveButton(R.string.save_image, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // The dialog is closed before the background save starts.
                        new saveImageTask(url).execute();
                    }
                }).setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Saves one image URL, given to the constructor, into the external Download folder; the
     * execute parameters are ignored. An empty result string means failure.
     */
    private class saveImageTask extends AsyncTask<String, Void, String> {

        private String urlStr;

        public saveImageTask(String urlStr) {
            super();
            this.urlStr = urlStr;
        }

        @Override
        protected String doInBackground(String... params) {
            String result = "";
            try {
                // 获取存储卡的目录
                String SDPATH = Environment.getExternalStorageDirectory().toString();
                // The Download folder is created if it is missing.
                File path = new File(SDPATH + "/Download");
                if (!path.exists()) {
                    path.mkdirs();
                }

                // Files are named after the current millisecond with a ".jpg" suffix, whatever the
                // image type.
                File file = new File(SDPATH + "/Download/" + new Date().getTime() + ".jpg");
                int index = urlStr.lastIndexOf("?");
                // 去掉查询参数
                if (index >= 0) {
                    // Removes the query string, for example "a/b.png?w=1" becomes "a/b.png".
                    urlStr = urlStr.substring(0,index);
                }
                URL url = new URL(urlStr);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20000);
                // Only a 200 response is written; any other code leaves result empty, so a failure
                // toast is shown.
                if (conn.getResponseCode() == 200) {
                    InputStream inputStream = conn.getInputStream();
                    FileOutputStream fos = null;
                    try {
                        fos = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        // Only a picture that was written whole is reported as saved.
                        result = file.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed even when the copy fails.
                        IOUtils.closeQuietly(fos);
                        IOUtils.closeQuietly(inputStream);
                    }
                }
                // Any exception, such as a malformed URL or a missing storage folder, is swallowed
                // and leaves result empty.
                conn.disconnect();
            } catch (Exception e) {
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Runs on the UI thread, so it can show toasts directly.
            if (TextUtils.isEmpty(result)) {
                Toast.makeText(context, "获取图片失败!!!", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, "图片已保存至：" + result, Toast.LENGTH_LONG).show();
                update(result);
            }
        }

        private void update(String result) {
            try {
                // Copies the saved file into the media store titled with the current milliseconds,
                // then broadcasts a scan of the file; a missing file is only printed.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), result,
                        System.currentTimeMillis() + "", null);
                // 最后通知图库更新
                Uri localUri = Uri.parse("file://" + result);
                Intent localIntent = new Intent(
                        android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localUri);
                context.sendBroadcast(localIntent);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Help intents ignore the "url" extra and always load the help page.
     */
    private void commentquesUrl() {
        Intent intent = getIntent();
        if (intent.hasExtra("help")) {
            url = "http://cdn.example/html/help_zh.html";
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(webView != null){
            // The WebView is detached from its layout before destroy is called.
            web_layout.setVisibility(View.GONE);
            web_layout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }
    
    protected void loadUrlFromAsset(String url) {
        webView.loadUrl("file:///android_asset/" + url);
    }
    
    private void evaluateJavascript(String js) {
        // Wraps the script in a function that runs at once, for example "a()" becomes
        // "javascript:(function(){a()})()".
        webView.loadUrl("javascript:(function(){" + js + "})()");
    }
    
    /**
     * Routes every download the page starts to DownloadUtils.downloadRing as an APK-typed
     * ScreenAds.
     */
    class WebViewDownloadLoadListener implements DownloadListener {    
  
    @Override 
    public void onDownloadStart(String url, String userAgent,   
                    String contentDisposition, String mimetype,   
                    long contentLength) {
        ScreenAds ads = new ScreenAds();
        ads.setDownloadurl(url);
        ads.setId(Constant.GUIDE_ACTIVITY_TAOBAO_ID);
        String name;
        try {
            // The file name is the part after the last slash: "x/y/app.apk" gives "app.apk", and a
            // URL with no slash gives the whole URL, since -1 + 1 = 0.
            name = url.substring(url.lastIndexOf("/") + 1);
            ads.setName(name);
            ads.setType(ScreenAds.AdType.APK);
            DownloadUtils.downloadRing(WebViewActivity.this, ads);
        } catch (Exception e) {
           // A failure here, such as a null URL, is logged and no download starts.
           LOG.e("onDownloadStart failed: " + e);
        } 
    }  
}  
}
