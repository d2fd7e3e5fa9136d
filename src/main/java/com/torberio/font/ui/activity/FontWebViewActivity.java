/*
 * Hosts a WebView that shows a page URL and title passed as intent extras, and falls back to a
 * bundled error page when no URL is given or a load fails. The WebViewClient keeps every
 * navigation inside this view, and when a page from the starting host finishes it writes the
 * device id into that page's localStorage. The chrome client drives the progress bar, the title
 * and console logging. Pages can call openActivity through the injected "androidnative" object,
 * and downloads are handed to DownloadUtils. A file input reaches openFileChooserCallBack, which
 * stores the upload callback and shows a camera or album dialog; onActivityResult or the cancel
 * listener then answers that callback.
 */
package com.torberio.font.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torberio.font.R;
import com.torberio.font.data.DataCenter;
import com.torberio.font.data.bean.ScreenAds;
import com.torberio.font.ui.base.BaseActivity;
import com.torberio.font.utils.Constant;
import com.torberio.font.utils.DownloadUtils;
import com.torberio.font.utils.FileExplorer;
import com.torberio.font.utils.LOG;
import com.torberio.font.utils.MD5Generate;
import com.torberio.font.utils.StorageUtil;
import com.torberio.font.widget.FileChromeClient;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class FontWebViewActivity extends BaseActivity implements FileChromeClient.OpenFileChooserCallBack {
    /**
     * Request codes that onActivityResult uses to tell a camera capture from an album pick.
     */
    private final static int REQEST_CODE_CAMERA = 100;
    private final static int REQEST_CODE_ALBUM = 101;

    @Bind(R.id.webView)
    WebView mWebView;
    @Bind(R.id.mProgress)
    ProgressBar mProgressBar;
    @Bind(R.id.rl_root)
    RelativeLayout rlRoot;

    private String mUrl;
    private String mTitle;

    /**
     * Path of the image chosen in the current result; onActivityResult resets it, and a null value
     * there means the page must be answered with null.
     */
    private String mPath;
    /**
     * Output URI returned when the camera is launched, read back when the camera result carries no
     * intent.
     */
    private Uri cameraUri;
    /**
     * Pending upload callback from the page, set by openFileChooserCallBack and set to null after
     * it has been answered with null.
     */
    private ValueCallback<Uri> mUploadMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_base_webview);
        // Must come after setContentView so the bound views exist before setUpWebView uses
        // mWebView.
        ButterKnife.bind(this);

        Intent intent = getIntent();
        mUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");

        setUpWebView();

        // An absent or empty url extra shows the bundled error page instead.
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        } else {
            loadUrlFromAsset("html/error.html");
        }
    }

    /**
     * Turns on JavaScript and DOM storage, which the localStorage write in onPageFinished relies
     * on, hides the zoom buttons where the API has them, and wires the download listener, both
     * clients and this activity as the "androidnative" script object.
     */
    private void setUpWebView() {
        WebSettings settings = mWebView.getSettings();

        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }
        settings.setDomStorageEnabled(true);

        mWebView.setDownloadListener(new WebViewDownloadLoadListener());
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.addJavascriptInterface(this, "androidnative");
    }
    /**
     * Page script calls this on a WebView background thread, so the activity start is handed to
     * postExecute rather than done inline.
     */
    @JavascriptInterface
    public void openActivity(){
        LOG.e();
        postExecute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FontWebViewActivity.this,CampaignActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Shows the progress bar whenever a load begins and keeps navigation inside this view.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            LOG.i("onPageStarted: " + url);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LOG.i("onPageFinished: " + url);
            String host = Uri.parse(url).getHost();
            if (mUrl != null && host != null && host.equals(Uri.parse(mUrl).getHost())) {
                postEvaluateJavascript("window.localStorage.setItem('deviceId','" + DataCenter.get().getAppInfo().getDeviceId() + "');");
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LOG.i("shouldOverrideUrlLoading: " + url);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.VISIBLE);
            }
            // Loading the URL here and returning true keeps every link in this WebView instead of
            // handing it to another app.
            if (url != null) {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error replaces the content with the bundled error page.
            loadUrlFromAsset("html/error.html");
        }
    };


    /**
     * The client is built with this activity as its chooser callback, which is how page file
     * inputs reach openFileChooserCallBack.
     */
    private FileChromeClient mWebChromeClient = new FileChromeClient(this) {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A title extra takes precedence over the page's own title.
            setTitle(TextUtils.isEmpty(mTitle) ? title : mTitle);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (mProgressBar != null) {
                // Below 95 the bar tracks progress and from 95 on it is hidden: a value of 60 sets
                // the bar to 60, while 95 hides it.
                if (newProgress < 95) {
                    mProgressBar.setProgress(newProgress);
                } else {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (consoleMessage != null) {
                // Formats a message as [source:line] text, for example [app.js:12] boom, and sends
                // it to the LOG level that matches the console level; returning true marks it as
                // handled.
                String msg = String.format("[%s:%s] %s", consoleMessage.sourceId(), consoleMessage.lineNumber(), consoleMessage.message());
                switch (consoleMessage.messageLevel()) {
                    case TIP:
                        LOG.v(msg);
                        break;
                    case LOG:
                        LOG.i(msg);
                        break;
                    case WARNING:
                        LOG.w(msg);
                        break;
                    case ERROR:
                        LOG.e(msg);
                        break;
                    case DEBUG:
                        LOG.d(msg);
                        break;
                    default:
                        break;
                }
                return true;
            }
            return false;
        }

    };

    @Override
    protected void onDestroy() {
        // The WebView is detached from its parent before it is destroyed, and it is set to null so
        // that postEvaluateJavascript skips any script that arrives later.
        if (mWebView != null && mWebView.getParent() != null) {
            ((ViewGroup) (mWebView.getParent())).removeView(mWebView);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }

        // Runs after the WebView teardown, and the generated binder then also sets mWebView,
        // mProgressBar and rlRoot to null.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and closes the activity only when there is no
        // history left; the key is consumed in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

        /**
         * Runs script by loading a javascript: URL on the UI thread, and does nothing once
         * onDestroy has set mWebView to null.
         */
        private void postEvaluateJavascript(final String scriptContent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mWebView !=  null){
                        mWebView.loadUrl("javascript:" + scriptContent);
                    }
                }
    
            });
        }

    protected void loadUrlFromAsset(String name) {
        mWebView.loadUrl("file:///android_asset/" + name);
    }

    /**
     * Stores the page's callback before the dialog is shown, because the chosen image is only
     * delivered later, in onActivityResult.
     */
    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        mUploadMsg = uploadMsg;
        showOptions();
    }


    /**
     * Item 0 of R.array.options launches the camera into a new file from getPicFile and keeps its
     * URI, and any other item opens the album. Cancelling the dialog answers the callback with
     * null through ReOnCancelListener.
     */
    public void showOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new ReOnCancelListener());
        builder.setTitle("选择图片");
        builder.setItems(R.array.options,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            cameraUri = FileExplorer.takePhoto(FontWebViewActivity.this, getPicFile(),
                                    REQEST_CODE_CAMERA);
                        } else {
                            FileExplorer.takeAlbum(FontWebViewActivity.this, REQEST_CODE_ALBUM);
                        }
                    }
                });
        builder.show();

    }

    /**
     * Inserts the bitmap into the device media store and parses the string that the insert returns
     * as a URI.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Takes the DATA column of the first row of the query as the file path for a media store URI,
     * and closes the cursor in finally.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        try {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(idx);
        } finally {
            cursor.close();
        }
    }

    private File getPicFile() {
        return new File(StorageUtil.getPublicPictureStorage(), createFileName());
    }

    /**
     * Hashes the device id together with the current millis, so each capture gets a distinct name
     * ending in .jpg.
     */
    private String createFileName() {
        String fileNameCode = DataCenter.get().getAppInfo().getDeviceId()
                + System.currentTimeMillis();
        String fileName = MD5Generate.getMD5Pass(fileNameCode);
        return fileName + ".jpg";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cleared first so that a path left over from an earlier result cannot hide a pick that
        // produced nothing.
        mPath = null;
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQEST_CODE_CAMERA:
                    // A camera that wrote to cameraUri may return no intent, so the stored URI is
                    // sent instead.
                    if (intent == null) {
                        LOG.i("REQEST_CODE_CAMERA ; cameraUri is " + (cameraUri == null ? "null" : cameraUri.toString()));
                        if (cameraUri != null) {
                            mPath = cameraUri.getPath();
                            mUploadMsg.onReceiveValue(cameraUri);
                        }
                    } else {
                        // A data extra holds a bitmap, which is saved to the media store so that
                        // both a URI and a path can be produced.
                        if (intent.hasExtra("data")) {
                            Bitmap bitmap = intent.getParcelableExtra("data");
                            Uri uri = getImageUri(this, bitmap);
                            mPath = getRealPathFromURI(uri);
                            mUploadMsg.onReceiveValue(uri);
                        }
                    }
                    break;
                case REQEST_CODE_ALBUM:
                    if (intent != null && intent.getData() != null) {
                        Uri selectedImageUri = intent.getData();
                        String scheme = selectedImageUri.getScheme();
                        mPath = FileExplorer.contentPathConverter(this,
                                selectedImageUri);

                        // For content URIs, the path resolved by contentPathConverter is sent as a
                        // file URI; URIs with other schemes are passed through unchanged.
                        if ("content".equals(scheme)) {
                            mUploadMsg.onReceiveValue(Uri.parse("file:///" + mPath));
                        } else {
                            mUploadMsg.onReceiveValue(selectedImageUri);
                        }
                    }

                    break;
            }
            // A null mPath means no branch produced an image, so the page still gets a null answer
            // and the callback is dropped.
            if (null != mPath) {
                LOG.i(mPath);
            } else {
                if (null != mUploadMsg) {
                    mUploadMsg.onReceiveValue(null);
                    mUploadMsg = null;
                }
            }
        } else {
            // A cancelled or failed pick also answers null, so the page's file input is released.
            if (null != mUploadMsg) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }

    }


    /**
     * Answers the pending callback with null when the chooser dialog is dismissed without a
     * choice.
     */
    private class ReOnCancelListener implements DialogInterface.OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (null != mUploadMsg) {
                mUploadMsg.onReceiveValue(null);
                mUploadMsg = null;
            }
        }
    }

    /**
     * Turns every WebView download into a ScreenAds APK entry named after the last path segment of
     * its URL, so a URL ending in /app.apk gives app.apk, and passes it to
     * DownloadUtils.downloadRing; a failure is only logged.
     */
    class WebViewDownloadLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            ScreenAds ads = new ScreenAds();
            ads.setDownloadurl(url);
            ads.setId(Constant.GUIDE_ACTIVITY_TAOBAO_ID);
            try {
                ads.setName(url.substring(url.lastIndexOf('/') + 1));
                ads.setType(ScreenAds.AdType.APK);
                DownloadUtils.downloadRing(FontWebViewActivity.this, ads);
            } catch (Exception e) {
                LOG.e("onDownloadStart failed: " + e);
            }

        }
    }
}
