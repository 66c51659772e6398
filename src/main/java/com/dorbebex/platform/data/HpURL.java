/*
 * Server endpoints as fixed paths joined to the base URL stored in HpConfig. url reads the config
 * again on every call, so it always uses the current base.
 */
package com.dorbebex.platform.data;

import com.dorbebex.platform.HpConfig;

/**
 * 平台服务器接口，地址为 honor_platform_url 下的路径
 */
public enum HpURL {
    EVE_SERVER("/init"),
    AUTH_LOGIN("/auth/login"),
    PAY_ORDER("/pay/order"),
    UPDATE_ROLE("/role/update"),
    SERVER_LIST("/server/list"),
    GOODS_LIST("/goods/list"),
    NOTICE_LIST("/notice/list"),
    TRANSLATE("/translate"),
    REPORT_LOG("/log/report"),
    GAME_STEP("/game/step"),
    AB_TEST("/abtest");

    private final String path;

    HpURL(String path) {
        this.path = path;
    }

    public String url() {
        String base = HpConfig.getConfig().getStringValue("honor_platform_url");
        // 去掉结尾的斜杠，避免出现"//"
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Example: a base ending in "/api//" with AUTH_LOGIN gives a result ending in
        // "/api/auth/login".
        return base + path;
    }
}
