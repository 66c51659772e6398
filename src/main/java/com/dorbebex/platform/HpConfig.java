/*
 * Holds SDK settings in one shared instance: a secret, a package id and a game version set one by
 * one, plus a string map given whole to `init`. Typed getters read that map and fall back to
 * defaults for missing keys. `loadCustomParams` copies the keys carrying the custom prefix, with
 * the prefix removed.
 */
package com.dorbebex.platform;

import java.util.HashMap;
import java.util.Map;

public class HpConfig {
    public static final String K_LOG_DEBUG = "honor_log_debug";
    private String secrete;
    private String pkId;
    private String gameVersionCode;


    public static final String SDK_VERSION_CODE = "1.0.0";

    private static HpConfig config = new HpConfig();
    private HashMap<String, String> configs = new HashMap<>();

    private HpConfig() {
    }

    public String getSecrete() {
        return secrete;
    }

    public void setSecrete(String secrete) {
        this.secrete = secrete;
    }

    public static HpConfig getConfig() {
        return config;
    }

    void init(HashMap<String, String> configs) {
        // Stores the map it is given rather than a copy, so later changes to that map show through
        // every getter.
        this.configs = configs;
    }

    public String getPkId() {
        return pkId;
    }

    static final String PREFIX_CUSTOM_PARAMETER = "honor_custom_";

    /**
     * Copies only prefixed entries into `container`, stripping the prefix. For example,
     * "honor_custom_channel" with value "a" becomes key "channel" with value "a". Existing
     * container keys with the same name are overwritten.
     */
    public void loadCustomParams(Map<String, String> container) {
        int length = PREFIX_CUSTOM_PARAMETER.length();
        for (String key : configs.keySet()) {
            if (key.startsWith(PREFIX_CUSTOM_PARAMETER)) {
                container.put(key.substring(length), configs.get(key));
            }
        }
    }

    public void setPkId(String pkId) {
        this.pkId = pkId;
    }

    public String getStringValue(String key) {
        String value = configs.get(key);
        return value == null ? "" : value;
    }

    public int getIntValue(String key) {
        String value = configs.get(key);
        // Missing gives -1; a value that is present but not an integer throws
        // `NumberFormatException`.
        return value == null ? -1 : Integer.parseInt(value);
    }

    public boolean getBooleanValue(String key) {
        String value = configs.get(key);
        // Missing gives false; anything other than "true" (ignoring case) also gives false.
        return value == null ? false : Boolean.parseBoolean(value);
    }

    public String getGameVersionCode() {
        return gameVersionCode;
    }

    public void setGameVersionCode(String gameVersionCode) {
        this.gameVersionCode = gameVersionCode;
    }
}
