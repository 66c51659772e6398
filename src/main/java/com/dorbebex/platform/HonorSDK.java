/*
 * Static entry points that return the single shared instance of each SDK part; `appLife()` is
 * package-private for `HpApplication`.
 */
package com.dorbebex.platform;

public class HonorSDK {
    static AppLife appLife() {
        return AppLife.appLife;
    }

    /**
     * 游戏生命周期
     */
    public static GameLife gameLife() {
        return GameLife.gameLife;
    }

    /**
     * 核心类Api
     */
    public static HonorApi api() {
        return HonorApi.api;
    }

    /**
     * 工具集合
     */
    public static HonorTool tool() {
        return HonorTool.tool;
    }

    /**
     * expand
     */
    public static HonorExpand expand(){
        return HonorExpand.expand;
    }

}
