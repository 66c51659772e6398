/*
 * A Bridge for account binding. It takes no input, shown by the Null type, and reports a
 * ResultBind. Since only a callback is accepted, getParameter returns null and hasParameter
 * returns false.
 */
package com.dorbebex.platform.entity.expand;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.platform.entity.Null;
import com.dorbebex.platform.entity.ResultBind;
import com.dorbebex.platform.entity.bridge.Bridge;

/**
 * 帐号绑定的数据传递桥梁
 */
public class BridgeBind extends Bridge<Null, ResultBind> {

    public BridgeBind(Callback<ResultBind> callback) {
        super(callback);
    }

}
