/*
 * Mutable settings read on every request: base params merged into each post, headers applied by
 * open, and an optional body encoder. Its collections are returned live, so edits affect later
 * requests. A repeated header name replaces the earlier value.
 */
package com.dorbebex.common.net;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 客户端配置：公共参数、请求头、参数编码
 */
public class HttpConfig {
    private final ParameterMap<String> baseParams = new ParameterMap<String>();
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private IParamsEncode paramsEncode;

    public ParameterMap<String> getBaseParams() {
        return baseParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public IParamsEncode getParamsEncode() {
        return paramsEncode;
    }

    public void setParamsEncode(IParamsEncode paramsEncode) {
        this.paramsEncode = paramsEncode;
    }
}
