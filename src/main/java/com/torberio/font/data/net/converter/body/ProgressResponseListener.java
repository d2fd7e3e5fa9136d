/*
 * Receives download progress as bytes read, total length and a finished flag.
 */
package com.torberio.font.data.net.converter.body;

/**
 * 下载监听
 */
public interface ProgressResponseListener {

    void onResponseProgress(long bytesRead, long contentLength, boolean done);

}
