/*
 * A Result that describes dynamic resources: their total size and the path where they are kept.
 * Both fields start empty until the setters fill them.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

/**
 * 获取动态资源
 */
public class ResultGetDynamic extends Result {

    /**
     * Declared as long, so sizes above 2,147,483,647 fit without overflow.
     */
    private long totalSize;

    /**
     * Stays null until setDynamicResPath is called.
     */
    private String dynamicResPath;

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
    public String  getDynamicResPath() {
        return dynamicResPath;
    }

    public void setDynamicResPath(String dynamicResPath) {
        this.dynamicResPath = dynamicResPath;
    }
}
