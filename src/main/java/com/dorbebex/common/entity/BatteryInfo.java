/*
 * Battery reading with level out of scale plus charging state. Result.toString emits these next to
 * the inherited success, code and message.
 */
package com.dorbebex.common.entity;

/**
 * 电池信息：电量level/scale，是否充电
 */
public class BatteryInfo extends Result {
    private int level;
    private int scale;
    private boolean charging;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }
}
