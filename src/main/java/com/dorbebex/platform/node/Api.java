/*
 * Lists the platform operations a node can declare support for.
 */
package com.dorbebex.platform.node;

public enum Api {

    /**
     * 切换账号
     */
    SWITCH_ACCOUNT,

    /**
     * 退出登录
     */
    LOGOUT,

    /**
     * 绑定
     */
    BIND,

    /**
     * 解绑
     */
    UNBIND,

    /**
     * 退出游戏
     */
    EXIT,

    /**
     * 开始新游戏
     */
    START_NEW_GAME;

    /**
     * Indexes by ordinal, so 0 gives SWITCH_ACCOUNT and 5 gives START_NEW_GAME; reordering the
     * constants changes this mapping.
     */
    public static Api create(int code) {
        return Api.values()[code];
    }
}
