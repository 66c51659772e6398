/*
 * Receives one result of type T through onFinish.
 */
package com.dorbebex.common.callback;

public interface Callback<T> {
    void onFinish(T result);
}
