/*
 * Keeps process-wide counts of the download tasks that FileDownloader's monitor callbacks report,
 * and logs requests, begins and ends. One shared instance holds three atomic counters, so
 * callbacks on different threads can bump them without locking; the running count is derived as
 * started minus over.
 */
package com.torberio.font.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadMonitor;
import com.torberio.font.utils.LOG;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * FileDownloader's global monitor (set in MainActivity): counts the app and ring downloads it
 * runs and logs each one's start and end.
 */
public class GlobalMonitor implements FileDownloadMonitor.IMonitor {

    /**
     * Created eagerly; the private constructor keeps it the only instance.
     */
    private static final GlobalMonitor INSTANCE = new GlobalMonitor();

    private final AtomicInteger requested = new AtomicInteger();
    private final AtomicInteger started = new AtomicInteger();
    private final AtomicInteger over = new AtomicInteger();

    public static GlobalMonitor getImpl() {
        return INSTANCE;
    }

    private GlobalMonitor() {
    }

    @Override
    public void onRequestStart(BaseDownloadTask task) {
        requested.incrementAndGet();
        LOG.d("download requested: " + task.getUrl());
    }

    @Override
    public void onTaskBegin(BaseDownloadTask task) {
        // Only logs; the started counter moves in onTaskStarted, not here.
        LOG.d("download begins: " + task.getUrl() + " -> " + task.getPath());
    }

    @Override
    public void onTaskStarted(BaseDownloadTask task) {
        started.incrementAndGet();
    }

    @Override
    public void onTaskOver(BaseDownloadTask task) {
        over.incrementAndGet();
        LOG.d("download over: " + task.getUrl() + " " + task.getSoFarBytes() + "/" + task.getTotalBytes());
    }

    /** Downloads started and not yet over. */
    public int getRunningCount() {
        // For example, 5 started and 3 over gives 2 running.
        return started.get() - over.get();
    }

    public int getRequestedCount() {
        return requested.get();
    }
}
