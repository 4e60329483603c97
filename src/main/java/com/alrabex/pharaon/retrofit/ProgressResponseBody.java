/*
 * Wraps an OkHttp response body so that reading it reports download progress, while the original
 * content type and length pass through unchanged. source() wraps the original source in a counting
 * forwarding source. Each read adds to a running byte total and sends a percentage of
 * contentLength to the listener. Progress is reported only as the consumer actually reads the
 * body.
 */
package com.alrabex.pharaon.retrofit;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ProgressResponseBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final OnAttachmentDownloadListener progressListener;
    private BufferedSource bufferedSource;

    public ProgressResponseBody(ResponseBody responseBody, OnAttachmentDownloadListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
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
        // Built once and reused, so that every caller shares one stream and one byte counter; a
        // fresh wrapper would restart the count from zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(source(responseBody.source()));
        }
        return bufferedSource;
    }

    private Source source(Source source) {
        return new ForwardingSource(source) {
            // Per-wrapper running total, which only the single cached source updates.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // read() returns the number of bytes read, or -1 if this source is exhausted.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                // Example: 512 of 2048 bytes read gives 25; end of stream reports 100. An unknown
                // length (-1, as with chunked encoding) reports 0 until the end.
                float progress = bytesRead!=-1? (responseBody.contentLength() > 0 ? 100.f*((float)totalBytesRead/(float)responseBody.contentLength()) : 0.f):100.f;

                // The listener is optional; it is called on the reading thread for every read,
                // including the final one that returns -1.
                if(progressListener!=null)
                    progressListener.onAttachmentDownloadUpdate((int) progress);

                return bytesRead;
            }
        };
    }


}
