/*
 * Loads font preview typefaces from local files, downloading a missing thumbnail file first, and
 * picks a default font entry. The shared singleton caches created typefaces per file path in soft
 * references, so repeated previews reuse one object until memory pressure clears it. A preview
 * whose file is already present is delivered on the caller's thread. Otherwise a new thread
 * downloads it and posts the result through a main-looper handler, so that callback runs later on
 * the main thread. The default font comes from a bundled asset list or a saved object, and a
 * network request refreshes that saved object.
 */
package com.torberio.font.helper;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.torberio.font.FontApp;
import com.torberio.font.R;
import com.torberio.font.data.UrlConstants;
import com.torberio.font.data.bean.Font;
import com.torberio.font.data.model.FontEntity;
import com.torberio.font.data.net.client.FontRetrofit;
import com.torberio.font.data.net.service.FontsService;
import com.torberio.font.interfaces.FontTypefaceCallBack;
import com.torberio.font.utils.FileUtils;
import com.torberio.font.utils.LOG;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FontHelper {

    /**
     * Message codes shared by the worker thread in getPreviewTypeface and the handler below; the
     * map in msg.obj carries "callback", "fontIdNo" and either "typeface" or "errorMsg".
     */
    private static final int GET_THUMBNAIL = 0;
    private static final int LOAD_THUMBNAIL_FAILED = -1;
    /**
     * Bound to the main looper so preview callbacks, which may touch views, run on the UI thread;
     * being static, one handler serves every preview request.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            Map<String, Object> map = (Map<String, Object>) msg.obj;
            FontTypefaceCallBack callBack = (FontTypefaceCallBack) map.get("callback");
            String id = (String) map.get("fontIdNo");
            // A request made without a callback still downloads the file; its result is dropped
            // here.
            if (callBack == null) {
                return;
            }

            switch (msg.what) {
                case LOAD_THUMBNAIL_FAILED:
                    callBack.onFailure((String) map.get("errorMsg"));
                    break;
                case GET_THUMBNAIL: {
                    Typeface tf = (Typeface) map.get("typeface");
                    callBack.onSuccess(id, tf);
                }
                break;
                default:
                    break;
            }
        }
    };
    /**
     * Keyed by file path; a soft reference lets the system reclaim a typeface, after which
     * createTypeface builds it again from the file.
     */
    public HashMap<String, SoftReference<Typeface>> typefaces = new HashMap<>();

    public static FontHelper getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Synchronized because download threads and the caller thread can both reach the shared map.
     * Returns null for a null or empty path, and null when Typeface.createFromFile throws, since
     * the exception is only logged and nothing is cached.
     */
    public synchronized Typeface createTypeface(String path) {
        Typeface tf = null;
        if (path == null || path.isEmpty()) {
            return tf;
        }
        try {
            // Rebuilds when the path was never cached or its soft reference has been cleared;
            // otherwise the cached object is returned.
            if (!typefaces.containsKey(path) || typefaces.get(path) == null
                    || typefaces.get(path).get() == null) {
                tf = Typeface.createFromFile(path);
                typefaces.put(path, new SoftReference<Typeface>(tf));
            } else {
                tf = typefaces.get(path).get();
            }
        } catch (Exception e) {
            LOG.e(e.getMessage());
        }
        return tf;
    }

    /**
     * Applies the preview typeface, or Typeface.DEFAULT on failure; when the file must be
     * downloaded first, this happens later on the main thread.
     */
    public void setTypeface(final Font font, final TextView textView) {
        if (font == null || textView == null) {
            return;
        }

        getPreviewTypeface(font, new FontTypefaceCallBack() {
            @Override
            public void onSuccess(String id, Typeface tf) {
                textView.setTypeface(tf);
            }

            @Override
            public void onFailure(String msg) {
                textView.setTypeface(Typeface.DEFAULT);
            }
        });
    }

    /**
     * Three outcomes: an empty local path fails at once, an existing file becomes a typeface
     * synchronously, and a missing file is fetched on a new thread whose result arrives through
     * mHandler.
     */
    public void getPreviewTypeface(final Font font, final FontTypefaceCallBack callback) {

        if (TextUtils.isEmpty(font.getThumbnailLocalPath())) {
            if (callback != null) {
                callback.onFailure("this font " + font.getFontName() + "Thumbnail download failed.");
            }
            return;
        }

        File file = new File(font.getThumbnailLocalPath());
        if (file.exists()) {
            try {
                Typeface typeface = createTypeface(font.getThumbnailLocalPath());
                callback.onSuccess(font.getFontIdNo(), typeface);
            } catch (Exception e) {
                e.printStackTrace();
                callback.onFailure(null);
            }
        } else {
            new Thread() {
                @Override
                public void run() {
                    Typeface tf = null;
                    Map<String, Object> map = new HashMap<>();
                    try {
                        // downloadThumbnail throws on an empty path, a bad URL, a network error or
                        // a failed write; each becomes LOAD_THUMBNAIL_FAILED carrying the
                        // exception text.
                        downloadThumbnail(font);
                    } catch (Exception e) {
                        LOG.e(e.getMessage());
                        map.put("callback", callback);
                        map.put("fontIdNo", font.getFontIdNo());
                        map.put("errorMsg", e.toString());
                        Message msg = mHandler.obtainMessage(LOAD_THUMBNAIL_FAILED, map);
                        msg.sendToTarget();
                        return;
                    }

                    String thumbnailLocalPath = font.getThumbnailLocalPath();
                    if (thumbnailLocalPath != null && !"".equals(thumbnailLocalPath)) {
                        File file = new File(thumbnailLocalPath);
                        // A missing or zero-length file after download still reports success, but
                        // with Typeface.DEFAULT through the null check below.
                        if (file.exists() && file.length() != 0) {
                            try {
                                tf = createTypeface(thumbnailLocalPath);
                            } catch (Exception e) {
                                LOG.e(e.getMessage());
                                tf = Typeface.DEFAULT;
                            }
                        }
                    }

                    tf = tf == null ? Typeface.DEFAULT : tf;
                    map.put("callback", callback);
                    map.put("typeface", tf);
                    map.put("fontIdNo", font.getFontIdNo());
                    Message msg = mHandler.obtainMessage(GET_THUMBNAIL, map);
                    msg.sendToTarget();
                }
            }.start();

        }
    }

    /**
     * An existing file is left untouched, so a thumbnail is fetched at most once per path unless
     * the file is deleted.
     */
    private void downloadThumbnail(Font font) throws Exception {
        if (TextUtils.isEmpty(font.getThumbnailLocalPath())) {
            throw new RuntimeException("You haven't set the preview text in font management background.");
        }

        File file = new File(font.getThumbnailLocalPath());
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            HttpURLConnection connection = null;
            InputStream is = null;
            try {
                URL url = new URL(font.getThumbnailUrl());
                connection = (HttpURLConnection) url.openConnection();
                // Connect and read each time out after 7000 ms, so a stalled server becomes an
                // exception for the caller.
                connection.setConnectTimeout(7000);
                connection.setReadTimeout(7000);
                connection.setRequestMethod("GET");
                long totalSize = connection.getContentLength();

                File file1 = new File(font.getThumbnailLocalPath());
                if (file1.exists() && file1.length() == totalSize) {
                    connection.disconnect();
                    LOG.d("The file which we want to download was already here.");
                    return;
                }

                file1.createNewFile();
                try {
                    is = connection.getInputStream();
                    FileUtils.unzipTmpTTf(is, font.getThumbnailLocalPath());
                } catch (Exception e) {
                    // Deleting the partial file matters: the exists check above would otherwise
                    // skip every later download and keep a broken preview file.
                    file1.delete();
                    throw e;
                }

            } finally {
                // Runs on success, failure and the early return alike, so the stream and
                // connection are released on every path.
                if (is != null) {
                    is.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
    }

    /**
     * Picks from the bundled asset list: an entry whose name contains the device manufacturer wins
     * at once, otherwise the last entry containing the fixed marker string is kept. E.g. entries
     * [marker, manufacturer] yield the second; [marker, other] yield the first. The pick is
     * renamed to the default_font string. A non-empty list with no match returns null; only a null
     * or empty list falls back to the object saved by loadDefaultFont.
     */
    public Font getDefaultFont() {
        String json = FileUtils.getStrFromAssets(FontApp.getAppContext(), "default_data/default_font.data");
        List<Font> fonts = Font.createList(json);
        if (fonts != null && !fonts.isEmpty()) {
            Font targetFont = null;
            for (int i = 0; i < fonts.size(); i++) {
                Font item = fonts.get(i);
                String name = item.getFontName();
                if (name != null) {
                    if (name.contains("Xiaomi默认")) {
                        targetFont = item;
                    }
                    if (name.contains(Build.MANUFACTURER)) {
                        targetFont = item;
                        break;
                    }
                }
            }
            if (targetFont != null) {
                targetFont.setFontName(FontApp.getAppContext().getResources().getString(R.string.default_font));
            }
            return targetFont;
        }
        //返回本地的默认字体
        return (Font) FileUtils.getObject("default_font", Font.class);
    }

    /**
     * Fetches the default-font list from the CDN on an io thread, applies the same matching as
     * getDefaultFont on the main thread, and saves the pick under "default_font" for
     * getDefaultFont's fallback. Errors leave the saved object unchanged.
     */
    public void loadDefaultFont() {
        FontRetrofit.getInstance()
                .setBaseUrl(UrlConstants.CDN_HOST)
                .saveCache(true)
                .getRetrofit()
                .create(FontsService.class)
                .loadDefaultFont()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<FontEntity>>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<FontEntity> strings) {
                        // A null or empty list saves nothing; a list with no matching entry saves
                        // null.
                        if (strings != null && !strings.isEmpty()) {
                            List<Font> fonts = Font.createList(strings.toString());
                            Font targetFont = null;
                            for (int i = 0; i < fonts.size(); i++) {
                                Font item = fonts.get(i);
                                String name = item.getFontName();
                                if (name != null) {
                                    if (name.contains("Xiaomi默认")) {
                                        targetFont = item;
                                    }
                                    if (name.contains(Build.MANUFACTURER)) {
                                        targetFont = item;
                                        break;
                                    }

                                }
                            }
                            //保存默认字体
                            FileUtils.saveObject("default_font", targetFont);

                        }
                    }
                });
    }

    /**
     * The instance is built when getInstance first touches this holder class, and JVM class
     * initialization makes that creation happen once even across threads.
     */
    private static class SingletonHolder {
        private static final FontHelper instance = new FontHelper();
    }

}
