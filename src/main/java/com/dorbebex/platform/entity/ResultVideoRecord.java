/*
 * A Result with a long time and a url string, filled by setters; time is 0 and url is null until
 * then.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

/**
 * 录音结果：时长与上传后的地址
 */
public class ResultVideoRecord extends Result {
    private long time;
    private String url;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
