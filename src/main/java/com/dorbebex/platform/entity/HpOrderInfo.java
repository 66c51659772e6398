/*
 * A mutable bean with no logic: every field has a getter and setter and defaults to null, 0 or
 * false. goodsInfo holds a full HpGoodsInfo next to the separate goodsId string, and nothing here
 * keeps the two in step.
 */
package com.dorbebex.platform.entity;

/**
 * 游戏发起支付的订单信息
 */
public class HpOrderInfo {
    private String serverId;
    private String goodsId;
    private HpGoodsInfo goodsInfo;//平台商品列表中对应的商品
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int count;
    private String extra;
    private String platformOrderId;//平台订单号
    private boolean firstPay;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }

    public HpGoodsInfo getGoodsInfo() {
        return goodsInfo;
    }

    /**
     * Setting goodsInfo does not update goodsId, so code that matches goods by id must set both.
     */
    public void setGoodsInfo(HpGoodsInfo goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(int roleLevel) {
        this.roleLevel = roleLevel;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public boolean isFirstPay() {
        return firstPay;
    }

    public void setFirstPay(boolean firstPay) {
        // firstPay stays false unless this setter is called.
        this.firstPay = firstPay;
    }
}
