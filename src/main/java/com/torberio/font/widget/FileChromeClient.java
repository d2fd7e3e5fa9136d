package com.torberio.font.widget;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient that hands a page's file input (&lt;input type="file"&gt;) to the owner, which
 * picks a file and answers through the ValueCallback it receives. The single-Uri callback of old
 * WebViews and the Uri[] callback of Android 5.0+ both end up in openFileChooserCallBack.
 */
public class FileChromeClient extends WebChromeClient {
    private final OpenFileChooserCallBack callBack;

    public FileChromeClient(OpenFileChooserCallBack callBack) {
        this.callBack = callBack;
    }

    // Hidden callbacks of Android 3.0 to 4.4; WebView finds them by name, so they carry no
    // @Override.
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        openFileChooser(uploadMsg, "", "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg, acceptType, "");
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (callBack != null) {
            callBack.openFileChooserCallBack(uploadMsg, acceptType);
        } else {
            uploadMsg.onReceiveValue(null);
        }
    }

    /**
     * Android 5.0+: the chosen Uri, or null on cancel, is passed on as a one-element array (null
     * stays null, which tells the page nothing was chosen).
     */
    @Override
    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        if (callBack == null) {
            return false;
        }
        String acceptType = "";
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        if (types != null && types.length > 0 && types[0] != null) {
            acceptType = types[0];
        }
        callBack.openFileChooserCallBack(new ValueCallback<Uri>() {
            private boolean answered;

            @Override
            public void onReceiveValue(Uri value) {
                // WebView accepts one answer per chooser; later calls are dropped.
                if (answered) {
                    return;
                }
                answered = true;
                filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
            }
        }, acceptType);
        return true;
    }

    /**
     * Implemented by the screen that shows the web page and picks the file.
     */
    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }
}
