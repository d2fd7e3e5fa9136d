/*
 * Builds a signed multipart form with policy, signature and file, and posts it with the OkHttp
 * client from OkHttpUtils. The request runs on OkHttp's threads. Every outcome goes through
 * success, failure or progress, which post to a main-looper Handler, so the one listener set with
 * setOnUploadProcessListener is called on the UI thread. FileBody streams the file and reports
 * percentages as bytes are written. The reply must be an HTTP success with code 200 and a url,
 * which becomes a full address under FILE_HOST.
 */
package com.torberio.font.proxy;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torberio.font.utils.LOG;
import com.torberio.upyun.UpYunUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

import org.json.JSONObject;

/**
 * Uploads a picture to the UpYun bucket through its form API (policy, signature and the file).
 * The listener hears, on the main thread, the progress and then either the reply (a JSON message
 * with image-width, image-height ...) with the stored picture's address, or the failure.
 */
public class UploadProxy {

    /**
     * The bucket name is used for the policy and inside both the API address and the file host
     * address.
     */
    private static final String BUCKET = "fonts";
    private static final String FORM_API = "http://v0.api.upyun.com/" + BUCKET;
    /** Where the bucket's files are served: the reply's url is a path under it. */
    private static final String FILE_HOST = "http://" + BUCKET + ".b0.upaiyun.com";
    /**
     * Key that the policy is signed with in genSignature.
     */
    private static final String FORM_KEY = "YOUR_UPYUN_FORM_KEY";

    /**
     * Local error codes are negative. failure also passes HTTP statuses and the reply's code as
     * errorno, so negative values mark errors that happened on the device.
     */
    public static final int ERROR_NO_FILE = -1;
    public static final int ERROR_NETWORK = -2;
    public static final int ERROR_REPLY = -3;

    /**
     * Bound to the main looper, so results produced on OkHttp's threads reach the listener on the
     * UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Read when each posted Runnable runs, so setting it to null drops results still queued.
     */
    private UploadProcessListener mListener;

    public interface UploadProcessListener {
        /** msg: the server's JSON reply; oss_key: the address of the stored picture. */
        void onSuccess(String msg, String oss_key);

        void onProcess(int percent);

        void onFailure(int errorno, String msg);
    }

    public void setOnUploadProcessListener(UploadProcessListener listener) {
        mListener = listener;
    }

    /**
     * saveKey: where in the bucket, with UpYun's {random32} / {.suffix} placeholders; null or
     * empty for the default upload_{random32}{.suffix}.
     */
    public void playUploadImage(String filePath, String saveKey) {
        // A null path, a missing file or a directory fails at once with ERROR_NO_FILE. This is
        // still delivered through the Handler, so the listener is never called synchronously from
        // here.
        final File file = filePath == null ? null : new File(filePath);
        if (file == null || !file.isFile()) {
            failure(ERROR_NO_FILE, "no file " + filePath);
            return;
        }
        // The policy is built from the bucket and saveKey, then signed with FORM_KEY.
        String policy = UpYunUtils.getPolicy(UpYunUtils.genParams(BUCKET, 0, saveKey));
        String signature = UpYunUtils.genSignature(policy, FORM_KEY);
        // The file part uses FileBody, so its bytes are streamed from disk with progress instead
        // of being loaded whole.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("policy", policy)
                .addFormDataPart("signature", signature)
                .addFormDataPart("file", file.getName(), new FileBody(file))
                .build();
        Request request = new Request.Builder().url(FORM_API).post(body).build();
        // enqueue returns at once; the response or failure arrives on an OkHttp worker thread.
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // I/O failures, including a canceled call, report ERROR_NETWORK with the
                // exception's message.
                failure(ERROR_NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status check, so a failed reply's text
                    // can still be passed to the listener.
                    String msg = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        // An HTTP error reports its status code, for example 401, as errorno.
                        failure(response.code(), msg);
                        return;
                    }
                    JSONObject json = new JSONObject(msg);
                    // Without a code field the HTTP status is used, so a 200 reply that has a url
                    // but no code counts as success.
                    int code = json.optInt("code", response.code());
                    String url = json.optString("url");
                    if (code != 200 || TextUtils.isEmpty(url)) {
                        // The reply's message field is preferred as the failure text, falling back
                        // to the raw reply.
                        failure(code, json.optString("message", msg));
                        return;
                    }
                    // A url of "a/b.jpg" or "/a/b.jpg" both become FILE_HOST followed by
                    // "/a/b.jpg".
                    success(msg, FILE_HOST + (url.startsWith("/") ? url : "/" + url));
                } catch (Exception e) {
                    // Errors reading the body and JSON that fails to parse both end as
                    // ERROR_REPLY.
                    failure(ERROR_REPLY, e.toString());
                } finally {
                    // Closing in finally releases the connection on every path, including the
                    // early returns.
                    response.close();
                }
            }
        });
    }

    private void success(final String msg, final String key) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSuccess(msg, key);
                }
            }
        });
    }

    private void failure(final int errorno, final String msg) {
        LOG.e("upload failed: " + errorno + " " + msg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFailure(errorno, msg);
                }
            }
        });
    }

    private void progress(final int percent) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onProcess(percent);
                }
            }
        });
    }

    /** The picture's bytes, reporting each new whole percent as they are sent. */
    private class FileBody extends RequestBody {
        private final File file;

        FileBody(File file) {
            this.file = file;
        }

        @Override
        public MediaType contentType() {
            String name = file.getName().toLowerCase();
            // The type is chosen by extension: .png and .gif as named, anything else sent as
            // image/jpeg.
            return MediaType.parse(name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif" : "image/jpeg");
        }

        @Override
        public long contentLength() {
            // The file length is the Content-Length of this part.
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // max with 1 avoids division by zero. An empty file sends no progress, because the
            // loop body never runs.
            long total = Math.max(1, file.length());
            long sent = 0;
            // Starting at -1 makes the first chunk always report, even when its percent is 0.
            int lastPercent = -1;
            byte[] buffer = new byte[8192];
            InputStream in = new FileInputStream(file);
            try {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    // For example, a 20000-byte file after its first 8192 bytes gives
                    // 8192*100/20000 = 40. Doing the math in long keeps sent*100 from overflowing
                    // for large files.
                    int percent = (int) (sent * 100 / total);
                    // Only changes are posted, so each call of writeTo posts at most 101 progress
                    // values, from 0 to 100.
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        progress(percent);
                    }
                }
            } finally {
                // Closed in finally, so a write that fails partway does not leave the file open.
                in.close();
            }
        }
    }
}
