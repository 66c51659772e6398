/*
 * When set on HttpConfig, DefaultHttpClient uses it for both the body and the Content-Type.
 */
package com.dorbebex.common.net;

/**
 * 请求体编码：由公共参数和业务参数生成请求体
 */
public interface IParamsEncode {

    String getContentType();

    String encode(ParameterMap publicParams, ParameterMap noPublicParams);
}
