/*
 * A Result for reserved extension calls. It keeps the reply as a raw string in originResult for
 * the caller to interpret.
 */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.common.entity.Result;

/**
 * 针对各个公司预留的接口返回结果封装
 */
public class ResultExpand extends Result {

    /**
     * Stays null until setOriginResult is called.
     */
    private String originResult;

    public String getOriginResult() {
        return originResult;
    }

    public void setOriginResult(String originResult) {
        this.originResult = originResult;
    }

}
