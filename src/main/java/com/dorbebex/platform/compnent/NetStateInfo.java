/*
 * A Result describing the active network. type holds one of the three TYPE_ constants and starts
 * as TYPE_NONE, and connected starts as false; that is what callers see when no network is active.
 */
package com.dorbebex.platform.compnent;

import com.dorbebex.common.entity.Result;

/**
 * 当前网络状态
 */
public class NetStateInfo extends Result {
    public static final String TYPE_WIFI = "wifi";
    public static final String TYPE_MOBILE = "mobile";
    public static final String TYPE_NONE = "none";

    private String type = TYPE_NONE;
    private boolean connected;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }
}
