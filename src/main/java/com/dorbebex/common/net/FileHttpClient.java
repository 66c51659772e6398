/*
 * Downloads and uploads over HttpURLConnection. The async methods start one thread per call and
 * invoke the handler's onFinish on that thread. A download leaves the response stream open for
 * reading through Response.getInputStream. An upload writes one multipart part named file: a
 * header block, the raw file bytes in 4096-byte chunks, and a closing boundary. The exact total
 * length is declared before any writing.
 */
package com.dorbebex.common.net;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载（GET，支持Range请求头）与上传（multipart/form-data）
 */
public class FileHttpClient extends HttpClient {

    public FileHttpClient(HttpConfig config) {
        super(config);
    }

    /**
     * 每次返回新的默认配置
     */
    public static HttpConfig getDefault() {
        return new HttpConfig();
    }

    /**
     * 后台线程下载，应答体的流在onFinish之后仍可读取
     */
    public <R extends Response> void downloadFile(final String url, final ResponseHandler<R> handler) {
        // The response object is created on the calling thread before the worker starts. A null
        // handler throws NullPointerException here.
        final R response = handler.getResponseObject();
        new Thread() {
            @Override
            public void run() {
                downloadFileSync(url, response);
                handler.onFinish(response);
            }
        }.start();
    }

    /**
     * 同步下载，结果填入response；成功时连接不关闭，由调用者读取流
     */
    public void downloadFileSync(String url, Response response) {
        HttpURLConnection conn = null;
        try {
            // Request headers, including any range header, come only from the config.
            conn = open(url, "GET", null);
            // 不要压缩，保证Content-Length和字节范围是文件本身的
            conn.setRequestProperty("Accept-Encoding", "identity");
            // On 200 or 206 the connection stays open for the stream. Any other status disconnects
            // and marks the response failed.
            receive(conn, response);
        } catch (Exception e) {
            fail(response, e, conn);
        }
    }

    /**
     * 后台线程以multipart/form-data上传文件（字段名file）
     */
    public <R extends Response> void uploadFile(final String url, final String filePath, final ResponseHandler<R> handler) {
        final R response = handler.getResponseObject();
        new Thread() {
            @Override
            public void run() {
                upload(url, filePath, response);
                handler.onFinish(response);
            }
        }.start();
    }

    private void upload(String url, String filePath, Response response) {
        HttpURLConnection conn = null;
        try {
            File file = new File(filePath);
            // The boundary varies with the current time in milliseconds and is not checked against
            // the file's bytes.
            String boundary = "----HonorBoundary" + System.currentTimeMillis();
            byte[] head = ("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
            byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

            conn = open(url, "POST", "multipart/form-data; boundary=" + boundary);
            conn.setDoOutput(true);
            // The declared length is head bytes plus file.length() plus tail bytes. For example, a
            // 100-byte head, a 1000-byte file and a 40-byte tail give 1140. The file must keep
            // that size until it has been copied. A missing file reports length 0 here.
            conn.setFixedLengthStreamingMode(head.length + file.length() + tail.length);
            OutputStream output = conn.getOutputStream();
            output.write(head);
            // A missing file throws FileNotFoundException here, after the head is written, and
            // fail records it.
            InputStream input = new FileInputStream(file);
            try {
                byte[] buf = new byte[4096];
                int size;
                while ((size = input.read(buf)) != -1) {
                    output.write(buf, 0, size);
                }
            } finally {
                // The file stream is closed even when a write throws; the exception then reaches
                // the outer catch.
                input.close();
            }
            output.write(tail);
            output.close();
            receive(conn, response);
        } catch (Exception e) {
            fail(response, e, conn);
        }
    }
}
