/*
 * Posts request bodies on a new background thread for each call, so concurrent posts have no
 * ordering between them. The body comes from the config's base params plus the call's params. It
 * goes through the config's encoder if one is set, or else becomes a URL-encoded form. It is sent
 * as UTF-8 with a fixed length, and then HttpClient.receive or fail fills the response.
 */
package com.dorbebex.common.net;

import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 表单POST客户端：请求体由配置中的参数编码生成
 */
public class DefaultHttpClient extends HttpClient {
    private static final String FORM_TYPE = "application/x-www-form-urlencoded";

    public DefaultHttpClient() {
        // Starts with an empty HttpConfig. Headers, base params or an encoder are added through
        // getConfig before posting.
        super(new HttpConfig());
    }

    public void postAsync(String url, ParameterMap params) {
        postAsync(url, params, null);
    }

    /**
     * 后台线程POST，完成后在该线程回调handler.onFinish
     */
    public <R extends Response> void postAsync(final String url, final ParameterMap params, final ResponseHandler<R> handler) {
        // 在调用线程创建应答对象（HpResponseHandler在此显示进度条）
        final R response = handler != null ? handler.getResponseObject() : null;
        new Thread() {
            @Override
            public void run() {
                // With no handler, a new DefaultResponse takes the result and nothing receives it
                // afterwards.
                post(url, params, response != null ? response : new DefaultResponse());
                if (handler != null) {
                    handler.onFinish(response);
                }
            }
        }.start();
    }

    @SuppressWarnings("unchecked")
    private void post(String url, ParameterMap params, Response response) {
        HttpURLConnection conn = null;
        try {
            String body;
            String contentType;
            IParamsEncode encode = config.getParamsEncode();
            if (encode != null) {
                body = encode.encode(config.getBaseParams(), params);
                contentType = encode.getContentType();
            } else {
                ParameterMap<Object> all = new ParameterMap<Object>();
                all.putAll(config.getBaseParams());
                // Call params are added after base params. A call value replaces a base value
                // under the same key, and the key keeps its base position. For example, base
                // {a=1,b=2} with params {a=9} gives a=9&b=2.
                all.putAll(params);
                body = all.toFormString();
                contentType = FORM_TYPE;
            }
            byte[] data = body.getBytes("UTF-8");
            conn = open(url, "POST", contentType);
            conn.setDoOutput(true);
            // The declared length is the UTF-8 byte count, not the character count. For example,
            // two CJK characters count as 6 bytes.
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream output = conn.getOutputStream();
            output.write(data);
            output.close();
            receive(conn, response);
        } catch (Exception e) {
            fail(response, e, conn);
        }
    }
}
