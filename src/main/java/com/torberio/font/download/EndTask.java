/*
 * Runnable that Downloader runs after the finished file reaches its save path.
 */
package com.torberio.font.download;

public abstract class EndTask implements Runnable {
    protected DownloadInfo loadInfo;

    public EndTask(DownloadInfo loadInfo) {
        this.loadInfo = loadInfo;
    }
}
