/*
 * Contract for passing a Result back to a caller. needNotify tells whether a receiver exists, and
 * notifyResult delivers the result.
 */
package com.dorbebex.platform.entity.bridge;

import com.dorbebex.common.entity.Result;

public interface IBridgeNotify<T extends Result> {

    /**
     * 透传结果返回给回调方
     */
    void notifyResult(T result);

    // 是否需要回调
    boolean needNotify();

}
