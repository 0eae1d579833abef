/*
 * Streams a file as an OkHttp request body and reports progress to a listener after each chunk;
 * each writeTo call reopens the file and restarts the count at zero.
 */
package com.telrevex.cloud.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class ProgressRequestBody extends RequestBody {
    public static final int BUFFER_SIZE = 2048;

    private File file;
    private ProgressListener listener;

    public ProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
    }

    public interface ProgressListener {
        void transferred(long bytesWritten, long contentLength);
    }

    @Override
    public MediaType contentType() {
        return MultipartBody.FORM;
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);
            long total = 0;
            for (long readCount; (readCount = source.read(sink.buffer(), BUFFER_SIZE)) != -1;) {
                total += readCount;
                sink.flush();
                // The listener gets the chunk size and the running total: a 5000-byte file read in
                // full 2048-byte chunks reports (2048, 2048), (2048, 4096), (904, 5000).
                listener.transferred(readCount, total);
            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
