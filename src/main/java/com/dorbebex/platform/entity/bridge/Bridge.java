/*
 * A generic carrier that pairs an optional input parameter of type T with an optional callback
 * that receives a Result of type D. notifyResult forwards to the callback's onFinish only when a
 * callback was given, so a bridge built without one drops results silently. hasParameter likewise
 * tells whether any input was supplied.
 */
package com.dorbebex.platform.entity.bridge;

import com.dorbebex.common.callback.Callback;
import com.dorbebex.common.entity.Result;

public class Bridge<T, D extends Result> implements IBridgeNotify<D>, IBridgeParameter<T> {

    /**
     * These fields are protected, so subclasses such as BridgeExpand assign them directly instead
     * of calling a super constructor.
     */
    protected Callback<D> notifyHandler;
    protected T     parameter;

    public Bridge() { }

    public Bridge(T parameter) {
        this.parameter = parameter;
    }

    public Bridge(Callback<D> notifyHandler) {
        this.notifyHandler = notifyHandler;
    }

    public Bridge(T parameter, Callback<D> notifyHandler) {
        this.parameter = parameter;
        this.notifyHandler = notifyHandler;
    }

    @Override
    public void notifyResult(D result) {
        // The needNotify check avoids calling onFinish on a null handler when no callback was
        // supplied.
        if (needNotify())
            notifyHandler.onFinish(result);
    }

    @Override
    public boolean needNotify() {
        return notifyHandler != null;
    }

    @Override
    public T getParameter() {
        return parameter;
    }

    @Override
    public boolean hasParameter() {
        return parameter != null;
    }

}
