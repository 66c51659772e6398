/*
 * A Result that carries one integer headset state. No constants here define which values it may
 * take.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class ResultHeadsetState extends Result {
    /**
     * Defaults to 0 until setHeadsetState is called.
     */
    private int headsetState;
    public int getHeadsetState() {
        return headsetState;
    }
    public void setHeadsetState(int headsetState) {
        this.headsetState = headsetState;
    }
}
