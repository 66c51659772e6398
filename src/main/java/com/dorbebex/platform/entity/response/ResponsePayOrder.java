/*
 * Holds one order string, read and written as getOrderId and setOrderId through the field named
 * order.
 */
package com.dorbebex.platform.entity.response;

import com.dorbebex.common.parser.IJsonParse;

public class ResponsePayOrder implements IJsonParse {
	
	private String order;

	public String getOrderId() {
		return order;
	}

	public void setOrderId(String platformOrderId) {
		this.order = platformOrderId;
	}
}
