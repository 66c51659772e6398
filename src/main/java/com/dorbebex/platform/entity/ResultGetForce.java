/*
 * A Result carrying only totalSize, a long that is 0 until setTotalSize is called.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

/**
 * 获取强制更新
 */
public class ResultGetForce extends Result {
    private long totalSize;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
