/*
 * Progress as two long counters, total and current. Both start at 0, so any ratio computed from
 * them must guard against a zero total.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

/**
 * 下载进度
 */
public class ResultDownload extends Result {
    private long totalSize;
    private long currentSize;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }
}
