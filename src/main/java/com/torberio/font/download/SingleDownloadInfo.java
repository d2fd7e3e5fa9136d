/*
 * Holds one byte range of a download: its index, inclusive start and end offsets, bytes written so
 * far, URL, status and local path. Offsets, URL and path are fixed at construction; completed size
 * and status are volatile because download threads update them while other threads read them.
 * Equality and hashing use only index, URL and path, so two objects for the same range compare
 * equal whatever their progress.
 */
package com.torberio.font.download;

import java.io.Serializable;

/*
 * 单个下载对象的相关信息
 */ 
class SingleDownloadInfo implements Serializable {
    private static final long serialVersionUID = 1;

    private final int threadId;               // 下载器id
    private final int startPosition;          // 开始位置
    /**
     * Inclusive: a range from 333 to 665 covers 333 bytes.
     */
    private final int endPosition;            // 结束位置
    /**
     * Counted from startPosition, so the next byte to fetch is startPosition plus this value.
     */
    private volatile int compleleteSize;      // 完成度
    private final String url;                 // 下载器网络标识
    private volatile int downloadStatus;      // 下载状态
    private final String localPath;           // 文件保存路径
    
    public SingleDownloadInfo(int threadId, int startPosition, int endPosition, int compleleteSize, String url,int downloadStatus, String localPath) {
        this.threadId = threadId;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.compleleteSize = compleleteSize;
        this.url = url;
        this.downloadStatus = downloadStatus;
        this.localPath = localPath;
    }

    public int getThreadId() { return threadId; }

    public int getStartPosition() { return startPosition; }

    public int getEndPosition() { return endPosition; }

    public int getCompleleteSize() { return compleleteSize; }

    public void setCompleleteSize(int compleleteSize) { this.compleleteSize = compleleteSize; }

    public String getUrl() { return url; }

    public int getDownloadStatus() { return downloadStatus; }

    public void setDownloadStatus(int downloadStatus) {this.downloadStatus = downloadStatus; }

    public String getLocalPath() { return localPath; }

    /**
     * Leaving out the mutable fields keeps hashCode stable while progress and status change.
     */
    public boolean equals(Object object) {
        if(this == object)
            return true;
        if (object == null || getClass() != object.getClass())
            return false;

        SingleDownloadInfo info = (SingleDownloadInfo) object;

        if (threadId != info.threadId)
            return false;
        if (url != null ? !url.equals(info.url) : info.url != null)
            return false;
        if (localPath != null ? !localPath.equals(info.localPath) : info.localPath != null)
            return false;
        return true;
    }
    public int hashCode() {
        int result = threadId;
        result = 31 * result + (url != null ? url.hashCode() : 0);
        result = 31 * result + (localPath != null ? localPath.hashCode() : 0);
        return result;
    }
    
}
