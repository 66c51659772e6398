/*
 * A Bridge for reserved extension calls. A ParamsExpand that names the function and its JSON
 * arguments goes in, and a ResultExpand comes back.
 */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.bridge.Bridge;

/**
 * 调用预留接口的数据传递桥梁
 */
public class BridgeExpand extends Bridge<ParamsExpand, ResultExpand> {

    public BridgeExpand(ParamsExpand params, Callback<ResultExpand> callback) {
        // Setting the protected fields here has the same effect as Bridge's two-argument
        // constructor.
        this.parameter = params;
        this.notifyHandler = callback;
    }

    /**
     * With no callback, needNotify returns false, so any result passed to notifyResult is dropped.
     */
    public BridgeExpand(ParamsExpand params) {
        this.parameter = params;
    }

}
