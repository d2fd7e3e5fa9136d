/*
 * Wraps an OkHttp response body so that reading it reports a running byte total to an optional
 * listener, and carries the save path and file name that go with the download. Content type and
 * length come straight from the wrapped body; source() builds a counting source over the wrapped
 * one on its first call and hands back that same buffered source afterwards.
 */
package com.torberio.font.data.net.converter.body;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps a download's body: reports the bytes read to the listener (if any) and carries where
 * FileConverter is to save it.
 */
public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressResponseListener listener;
    private final String savePath;
    private final String fileName;
    /**
     * Built once by source() and kept, so the wrapped body's source is wrapped and counted only
     * once.
     */
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, ProgressResponseListener listener,
                                String savePath, String fileName) {
        this.responseBody = responseBody;
        this.listener = listener;
        this.savePath = savePath;
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getFileName() {
        return fileName;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Every later call returns the cached source, so readers share one position and one
        // running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(counting(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source counting(Source source) {
        return new ForwardingSource(source) {
            // Running total for this wrapper only; since source() makes one wrapper, it covers the
            // whole body.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // A read of -1 marks end of stream and adds nothing; reads of 8192 and 4000 then
                // -1 give totals 8192, 12192 and 12192.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                if (listener != null) {
                    // Called after every read, including the final -1 read, which is the only call
                    // with done set to true; the length is -1 when the body's size is unknown.
                    listener.onResponseProgress(totalBytesRead, contentLength(), bytesRead == -1);
                }
                return bytesRead;
            }
        };
    }
}
