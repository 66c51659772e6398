/*
 * Filled by NotchScreenAdapter.readNotch. hasNotch is set only when a cutout is found, and width
 * stays 0 when only safe insets exist.
 */
package com.dorbebex.common.entity;

/**
 * 刘海屏信息：是否有刘海及其宽高(像素)
 */
public class NotchScreenInfo extends Result {
    private boolean hasNotch;
    private int width;
    private int height;

    public boolean hasNotch() {
        return hasNotch;
    }

    public void setHasNotch(boolean hasNotch) {
        this.hasNotch = hasNotch;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
