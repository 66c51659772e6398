/*
 * Goods entry filled from server JSON. goodsId, price and currency have only getters, so their
 * values come from parsing. localPrice and localCurrency are filled afterwards through setters and
 * stay 0 and null until then.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.parser.IJsonParse;

/**
 * 商品信息，字段名即服务器返回的JSON键
 */
public class HpGoodsInfo implements IJsonParse {
    private String goodsId;
    private double price;
    private String currency;
    private double localPrice;//本地价格，由渠道给出
    private String localCurrency;//本地货币

    public String getGoodsId() {
        return goodsId;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public double getLocalPrice() {
        return localPrice;
    }

    public void setLocalPrice(double localPrice) {
        this.localPrice = localPrice;
    }

    public String getLocalCurrency() {
        return localCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        this.localCurrency = localCurrency;
    }
}
