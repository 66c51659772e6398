package com.dorbebex.platform.callback;

/**
 * 权限请求结果，每个权限回调一次
 */
public interface PermissionCallback {
    /**
     * @param granted      是否已授权
     * @param index        权限在请求中的位置
     * @param permission   权限名
     * @param requestAgain 是否还可以再次请求
     */
    void onResult(boolean granted, int index, String permission, boolean requestAgain);
}
