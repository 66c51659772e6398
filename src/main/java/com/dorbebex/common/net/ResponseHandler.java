/*
 * A handler's response type comes from the type argument its subclass fixes.
 */
package com.dorbebex.common.net;

import com.dorbebex.common.parser.GenericParser;

/**
 * 请求回调；应答对象按子类的泛型参数创建
 */
public abstract class ResponseHandler<R extends Response> {

    @SuppressWarnings("unchecked")
    public R getResponseObject() {
        // For example, new ResponseHandler<DefaultResponse>(){} yields a DefaultResponse. The
        // class needs a no-arg constructor, and any failure, including a null class, becomes a
        // RuntimeException.
        Class<?> clazz = GenericParser.getClassGeneric(getClass());
        try {
            return (R) clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new RuntimeException("can't create response " + clazz, e);
        }
    }

    public abstract void onFinish(R result);
}
