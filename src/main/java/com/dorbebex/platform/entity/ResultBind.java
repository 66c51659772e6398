/*
 * Result of binding or unbinding an account, with two plain settable fields. bindState is 0 and
 * platform is null until they are set.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

/**
 * 绑定/解绑结果，platform与bindState取值见BindState
 */
public class ResultBind extends Result {
    private String platform;
    private int bindState;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }
}
