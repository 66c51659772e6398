/*
 * Both fields are long, so byte counts beyond the int range, such as 8589934592, are held and
 * written as JSON numbers.
 */
package com.dorbebex.common.entity;

/**
 * 内存信息(字节)，toString以JSON给出
 */
public class MemoryInfo extends Result {
    private long availMem;
    private long totalMem;

    public long getAvailMem() {
        return availMem;
    }

    public void setAvailMem(long availMem) {
        this.availMem = availMem;
    }

    public long getTotalMem() {
        return totalMem;
    }

    public void setTotalMem(long totalMem) {
        this.totalMem = totalMem;
    }
}
