// Stands in for FileDownloader 0.x BaseDownloadTask: one download with okhttp3, resumable, with retries.
package com.liulishuo.filedownloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.event.DownloadTransferEvent;
import com.liulishuo.filedownloader.model.FileDownloadTransferModel;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Request;
import okhttp3.Response;

public class BaseDownloadTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long PROGRESS_INTERVAL_MS = 100;

    private final String url;
    private String path;
    private int autoRetryTimes;
    private FileDownloadListener listener;
    private Object tag;
    private int id;
    private volatile long soFarBytes, totalBytes;
    private volatile boolean paused;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setAutoRetryTimes(int autoRetryTimes) {
        this.autoRetryTimes = autoRetryTimes;
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public BaseDownloadTask setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public Object getTag() { return tag; }
    public String getUrl() { return url; }
    public String getPath() { return path; }
    public int getId() { return id; }
    public int getSoFarBytes() { return (int) soFarBytes; }
    public int getTotalBytes() { return (int) totalBytes; }

    /** Starts the download in the background and returns the task id (from url and path). */
    public int start() {
        if (path == null) {
            path = defaultPath(url);
        }
        id = md5(url + path).hashCode();
        paused = false;
        if (FileDownloadMonitor.isValid()) FileDownloadMonitor.getMonitor().onRequestStart(this);
        if (!FileDownloadEventPool.getImpl().register(this)) {
            // The same url and path is already downloading.
            deliver(new FileDownloadTransferModel(id, FileDownloadTransferModel.WARN, soFarBytes, totalBytes));
            return id;
        }
        soFarBytes = new File(path + ".temp").length();
        publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.PENDING, soFarBytes, 0));
        // The download runs on an executor inside the app's own process; FileDownloader 0.x runs
        // downloads in its own service, in a separate process by default.
        FileDownloader.getImpl().executor.execute(this::run);
        return id;
    }

    public boolean pause() {
        paused = true;
        return true;
    }

    private void run() {
        if (FileDownloadMonitor.isValid()) FileDownloadMonitor.getMonitor().onTaskBegin(this);
        if (paused) {
            publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.PAUSED, soFarBytes, totalBytes));
            return;
        }
        publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.STARTED, soFarBytes, totalBytes));
        for (int retrying = 0; ; retrying++) {
            try {
                if (download()) {
                    publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.BLOCK_COMPLETE, soFarBytes, totalBytes));
                    publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.COMPLETED, soFarBytes, totalBytes));
                } else {
                    publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.PAUSED, soFarBytes, totalBytes));
                }
                return;
            } catch (Exception e) {
                if (retrying < autoRetryTimes && !paused) {
                    publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.RETRY, soFarBytes, totalBytes)
                            .setThrowable(e, retrying + 1));
                } else {
                    publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.ERROR, soFarBytes, totalBytes)
                            .setThrowable(e, retrying));
                    return;
                }
            }
        }
    }

    /** Downloads into path.temp, resuming from its length; true when the file is complete, false when paused. */
    private boolean download() throws IOException {
        File temp = new File(path + ".temp");
        File parent = temp.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("can't create the folder " + parent);
        }
        long offset = temp.length();
        Request.Builder builder = new Request.Builder().url(url);
        if (offset > 0) {
            builder.header("Range", "bytes=" + offset + "-");
        }
        try (Response response = FileDownloader.getImpl().getClient().newCall(builder.build()).execute()) {
            boolean isContinue = response.code() == 206;
            if (!isContinue && response.code() != 200) {
                throw new IOException("http status " + response.code() + " for " + url);
            }
            if (!isContinue) {
                offset = 0;
            }
            long length = response.body().contentLength();
            soFarBytes = offset;
            totalBytes = length < 0 ? -1 : offset + length;
            publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.CONNECTED, soFarBytes, totalBytes)
                    .setConnection(response.header("ETag"), isContinue));
            long lastProgress = 0;
            try (InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(temp, isContinue)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    soFarBytes += n;
                    if (paused) {
                        return false;
                    }
                    long now = System.currentTimeMillis();
                    if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
                        lastProgress = now;
                        publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.PROGRESS, soFarBytes, totalBytes));
                    }
                }
            }
        }
        totalBytes = soFarBytes;
        publish(new FileDownloadTransferModel(id, FileDownloadTransferModel.PROGRESS, soFarBytes, totalBytes));
        File target = new File(path);
        if (target.exists() && !target.delete() || !temp.renameTo(target)) {
            throw new IOException("can't move the download to " + path);
        }
        return true;
    }

    private void publish(FileDownloadTransferModel model) {
        FileDownloadEventPool.getImpl().publish(new DownloadTransferEvent(model));
    }

    /** Calls the listener for one status change on the main thread. */
    void deliver(final FileDownloadTransferModel m) {
        MAIN.post(() -> {
            FileDownloadListener l = listener;
            int soFar = (int) m.getSoFarBytes(), total = (int) m.getTotalBytes();
            if (l != null) {
                switch (m.getStatus()) {
                    case FileDownloadTransferModel.PENDING: l.pending(this, soFar, total); break;
                    case FileDownloadTransferModel.STARTED: l.started(this); break;
                    case FileDownloadTransferModel.CONNECTED: l.connected(this, m.getEtag(), m.isContinue(), soFar, total); break;
                    case FileDownloadTransferModel.PROGRESS: l.progress(this, soFar, total); break;
                    case FileDownloadTransferModel.BLOCK_COMPLETE: l.blockComplete(this); break;
                    case FileDownloadTransferModel.RETRY: l.retry(this, m.getThrowable(), m.getRetryingTimes(), soFar); break;
                    case FileDownloadTransferModel.COMPLETED: l.completed(this); break;
                    case FileDownloadTransferModel.PAUSED: l.paused(this, soFar, total); break;
                    case FileDownloadTransferModel.ERROR: l.error(this, m.getThrowable()); break;
                    case FileDownloadTransferModel.WARN: l.warn(this); break;
                }
            }
            if (FileDownloadMonitor.isValid()) {
                if (m.getStatus() == FileDownloadTransferModel.STARTED) {
                    FileDownloadMonitor.getMonitor().onTaskStarted(this);
                } else if (m.isOver()) {
                    FileDownloadMonitor.getMonitor().onTaskOver(this);
                }
            }
        });
    }

    /** Like the library: the external cache folder (or the internal one) with the url's md5 as name. */
    private static String defaultPath(String url) {
        Context context = FileDownloadHelper.getAppContext();
        File root = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        return new File(root, md5(url)).getAbsolutePath();
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
