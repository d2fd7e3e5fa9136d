package com.torberio.font.download;

/**
 * State of one download task: its URL and file, size and bytes done (all threads together), the
 * DownloadStatus code and the object being downloaded (a Font, an app ...). The data goes to a
 * temp file beside the save path and is renamed when complete.
 */
public class DownloadInfo {
    private static final String TEMP_SUFFIX = ".tmp";

    private final int id;
    private final String urlStr;
    private final String savePath;
    private volatile int fileSize;
    private volatile int complete;
    private volatile int lastComplete;
    private volatile int status = DownloadStatus.PREPARE;
    private Object downloadObj;

    public DownloadInfo(int id, int fileSize, String urlStr, String savePath, int complete) {
        this.id = id;
        this.fileSize = fileSize;
        this.urlStr = urlStr;
        this.savePath = savePath;
        this.complete = complete;
    }

    public int getId() {
        return id;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTempPath() {
        return savePath + TEMP_SUFFIX;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getComplete() {
        return complete;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    /** Bytes done when progress was last reported. */
    public int getLastComplete() {
        return lastComplete;
    }

    public void setLastComplete(int lastComplete) {
        this.lastComplete = lastComplete;
    }

    /** 0 to 100; 0 while the size is unknown. */
    public int getPercent() {
        if (fileSize <= 0 || complete <= 0) {
            return 0;
        }
        return (int) Math.min(100, complete * 100L / fileSize);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getDownloadObj() {
        return downloadObj;
    }

    public void setDownloadObj(Object downloadObj) {
        this.downloadObj = downloadObj;
    }
}
