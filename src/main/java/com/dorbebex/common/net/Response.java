/*
 * Outcome of one HTTP call. It starts as success with length -1 and is filled by
 * HttpClient.receive through parseBody, or by HttpClient.fail. Subclasses such as DefaultResponse
 * override parseBody to consume the stream.
 */
package com.dorbebex.common.net;

import java.io.InputStream;

/**
 * 请求结果：成功与否、错误信息和应答体的流
 */
public class Response {
    private boolean success = true;
    private String errorMessage;
    private Throwable throwable;
    private long contentLength = -1;
    private String contentType;
    /**
     * Protected so that subclasses can read the body after calling super.parseBody. It stays null
     * until parseBody runs, and stays null after a failed call.
     */
    protected InputStream inputStream;

    public boolean success() {
        return success;
    }

    public void success(boolean success) {
        this.success = success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * 应答的Content-Length，未知时为-1
     */
    public long getContentLength() {
        return contentLength;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * 保存应答体；流不在此关闭，由使用者读取
     */
    protected void parseBody(Body body) {
        inputStream = body.getInputStream();
        contentLength = body.getContentLength();
        contentType = body.getContentType();
    }
}
