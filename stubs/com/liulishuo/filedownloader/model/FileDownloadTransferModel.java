// Stands in for FileDownloader 0.x FileDownloadTransferModel: one status change of a download.
package com.liulishuo.filedownloader.model;

public class FileDownloadTransferModel {
    public static final byte PENDING = 1, CONNECTED = 2, PROGRESS = 3, BLOCK_COMPLETE = 4, RETRY = 5,
            STARTED = 6, ERROR = -1, PAUSED = -2, COMPLETED = -3, WARN = -4;

    private final int downloadId;
    private final byte status;
    private final long soFarBytes, totalBytes;
    private String etag;
    private boolean isContinue;
    private Throwable throwable;
    private int retryingTimes;

    public FileDownloadTransferModel(int downloadId, byte status, long soFarBytes, long totalBytes) {
        this.downloadId = downloadId;
        this.status = status;
        this.soFarBytes = soFarBytes;
        this.totalBytes = totalBytes;
    }

    public int getDownloadId() { return downloadId; }
    public byte getStatus() { return status; }
    public long getSoFarBytes() { return soFarBytes; }
    public long getTotalBytes() { return totalBytes; }
    public String getEtag() { return etag; }
    public boolean isContinue() { return isContinue; }
    public Throwable getThrowable() { return throwable; }
    public int getRetryingTimes() { return retryingTimes; }

    public FileDownloadTransferModel setConnection(String etag, boolean isContinue) {
        this.etag = etag;
        this.isContinue = isContinue;
        return this;
    }

    public FileDownloadTransferModel setThrowable(Throwable throwable, int retryingTimes) {
        this.throwable = throwable;
        this.retryingTimes = retryingTimes;
        return this;
    }

    /** Error, paused, completed and warn end a task's run. */
    public boolean isOver() {
        return status < 0;
    }
}
