/*
 * Holds one platform's account-binding status. It pairs a platform key from the three constants
 * with a flag that is STATE_BIND (1) or STATE_UNBIND (0). ResultLogin keeps a list of these
 * objects.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.parser.IJsonParse;

public class BindState implements IJsonParse {

    public static final String PLATFORM_GOOGLE = "google";//google帐号绑定
    public static final String PLATFORM_FACEBOOK = "fb";//facebook帐号绑定
    public static final String PLATFORM_TWITTER = "twitter";//twitter帐号绑定
    /**
     * Lists the three platform keys in the order google, fb, twitter. The array is public and not
     * final, so every caller shares the same instance and can replace or change it.
     */
    public static String[] platforms = {PLATFORM_GOOGLE, PLATFORM_FACEBOOK, PLATFORM_TWITTER};
    /**
     * 判别绑定状态标记
     */
    public static final int STATE_BIND = 1;//已经绑定
    public static final int STATE_UNBIND = 0;//未绑定


    /**
     * Both fields are public as well as having accessors. Nothing checks that platform is one of
     * the constants or that bindState is 0 or 1.
     */
    public String platform;
    public int bindState;

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getBindState() {
        return bindState;
    }

    public void setBindState(int bindState) {
        this.bindState = bindState;
    }
}
