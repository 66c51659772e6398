/*
 * A Bridge for unbinding. It takes no input, shown by the Null type, and reports a ResultBind.
 * Since only a callback is accepted, getParameter returns null and hasParameter returns false.
 */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.Null;
import com.dorbebex.platform.entity.ResultBind;
import com.dorbebex.platform.entity.bridge.Bridge;

/**
 * unbind
 */
public class BridgeUnbind extends Bridge<Null, ResultBind> {

    public BridgeUnbind(Callback<ResultBind> callback) {
        super(callback);
    }

}
