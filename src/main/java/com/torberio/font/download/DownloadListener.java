package com.torberio.font.download;

/**
 * Callbacks a Downloader reports through at each stage. The manager's own implementation uses
 * pause, cancel, failure and success to free run slots.
 */
public interface DownloadListener {
	public void prepared(DownloadInfo loadInfo);

	public void waited(DownloadInfo loadInfo);

	public void processing(DownloadInfo loadInfo);

	public void paused(Downloader down, DownloadInfo loadInfo);

	public void canceled(Downloader down, DownloadInfo loadInfo);

	public void failed(Downloader down, DownloadInfo loadInfo, int errCode);

	public void successed(Downloader down, DownloadInfo loadInfo);
}
