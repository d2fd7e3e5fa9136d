/*
 * Receives upload progress as bytes written, total length and a finished flag.
 */
package com.torberio.font.data.net.converter.body;

/**
 * 上传监听
 */

public interface ProgressRequestListener {
    void onRequestProgress(long bytesWrite, long contentLength, boolean done);

}
