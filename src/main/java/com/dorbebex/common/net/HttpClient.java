/*
 * Shared base for the HTTP clients. open builds a connection with 30-second connect and read
 * timeouts and the config's headers. receive turns the status into either a failed Response or a
 * Body for Response.parseBody. fail records an exception. Subclasses call open, write any body,
 * then call receive inside a try whose catch calls fail.
 */
package com.dorbebex.common.net;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HttpURLConnection 的公共部分：建立连接、读取应答
 */
public class HttpClient {
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Created lazily. The getter is synchronized, so concurrent first calls build only one
     * instance.
     */
    private static FileHttpClient fileHttpClient;

    protected final HttpConfig config;

    protected HttpClient(HttpConfig config) {
        this.config = config;
    }

    /**
     * 共享的文件客户端（默认配置）
     */
    public static synchronized FileHttpClient getFileHttpClient() {
        if (fileHttpClient == null) {
            fileHttpClient = new FileHttpClient(FileHttpClient.getDefault());
        }
        return fileHttpClient;
    }

    public HttpConfig getConfig() {
        return config;
    }

    /**
     * 打开连接，带上配置中的请求头；contentType不为空时以它为准
     */
    protected HttpURLConnection open(String url, String method, String contentType) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        for (Map.Entry<String, String> header : config.getHeaders().entrySet()) {
            conn.setRequestProperty(header.getKey(), header.getValue());
        }
        if (contentType != null) {
            // Set after the config headers, so it replaces any Content-Type given in the config.
            conn.setRequestProperty("Content-Type", contentType);
        }
        return conn;
    }

    /**
     * 读取应答：200/206交给response解析（流保持打开），其它状态为失败
     */
    protected void receive(HttpURLConnection conn, Response response) throws IOException {
        int status = conn.getResponseCode();
        // 206 counts as success along with 200. A 404, for example, fails with 'http status 404'
        // followed by the server's reason phrase.
        if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
            response.success(false);
            response.setErrorMessage("http status " + status + " " + conn.getResponseMessage());
            conn.disconnect();
            return;
        }
        // A missing or non-numeric Content-Length leaves -1, the unknown marker.
        long length = -1;
        String lengthField = conn.getHeaderField("Content-Length");
        if (lengthField != null) {
            try {
                length = Long.parseLong(lengthField.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        // The connection is not disconnected on success; from here the response owns the stream.
        response.parseBody(new Body(conn.getInputStream(), length, conn.getContentType()));
    }

    /**
     * 网络错误：记录到response
     */
    protected static void fail(Response response, Exception e, HttpURLConnection conn) {
        response.success(false);
        // Some exceptions carry a null message. toString then still gives at least the class name.
        response.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
        response.setThrowable(e);
        if (conn != null) {
            conn.disconnect();
        }
    }
}
