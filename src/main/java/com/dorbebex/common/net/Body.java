/*
 * Carries one response from HttpClient.receive to Response.parseBody. It holds the open stream,
 * the Content-Length (-1 when absent or unparsable) and the content type, which may be null.
 */
package com.dorbebex.common.net;

import java.io.InputStream;

/**
 * 收到的应答体
 */
public class Body {
    private final InputStream inputStream;
    private final long contentLength;
    private final String contentType;

    public Body(InputStream inputStream, long contentLength, String contentType) {
        this.inputStream = inputStream;
        this.contentLength = contentLength;
        this.contentType = contentType;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }
}
