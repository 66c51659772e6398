/*
 * Insertion-ordered parameter map that renders itself as JSON or as a form string, skipping null
 * values in both.
 */
package com.dorbebex.common.net;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 请求参数表，值为null的参数不输出
 */
public class ParameterMap<T> extends LinkedHashMap<String, T> {

    public String toJsonString() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, T> entry : entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            try {
                // If put throws JSONException, for example for a NaN double, the stack trace is
                // printed and that key is left out.
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * 表单格式 k1=v1&k2=v2，键值经URL编码
     */
    public String toFormString() {
        return toFormString(false);
    }

    /**
     * @param sign true: 按键排序且不做URL编码（用于签名）；false: 插入顺序并URL编码
     */
    public String toFormString(boolean sign) {
        List<String> keys = new ArrayList<String>(keySet());
        if (sign) {
            // Sorting uses case-sensitive String order, so 'B' comes before 'a'.
            Collections.sort(keys);
        }
        StringBuilder builder = new StringBuilder();
        for (String key : keys) {
            T value = get(key);
            if (value == null) {
                continue;
            }
            // The separator goes only between pairs that are emitted, so skipped nulls leave no
            // stray '&'.
            if (builder.length() > 0) {
                builder.append('&');
            }
            String text = String.valueOf(value);
            // For example, {b=x y, a=1} gives 'b=x+y&a=1' unsigned and 'a=1&b=x y' signed, because
            // URLEncoder turns spaces into '+'.
            builder.append(sign ? key : encode(key)).append('=').append(sign ? text : encode(text));
        }
        return builder.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch is not reached.
            throw new RuntimeException(e);
        }
    }
}
