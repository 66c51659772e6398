/*
 * A Result carrying the order id of a payment; the id is null until setOrderId is called.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class HpPaymentInfo extends Result {
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
