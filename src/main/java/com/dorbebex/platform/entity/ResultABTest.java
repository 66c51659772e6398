/*
 * Holds an A/B test plan number, which is stored in the field named result.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.parser.IJsonParse;

public class ResultABTest implements IJsonParse {
    private int result;

    /**
     * Returns 0 until setPlan is called.
     */
    public int getPlan() {
        return result;
    }

    public void setPlan(int plan) {
        this.result = plan;
    }
}
