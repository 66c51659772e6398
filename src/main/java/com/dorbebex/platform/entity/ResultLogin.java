/*
 * A Result for login. It holds the user id, access token, nickname, platform, a list of BindState
 * entries, and a map of extra string parameters. The extra map can be filled in bulk or one key at
 * a time, and it is read back either by key or as one JSON string.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;
import com.dorbebex.common.net.ParameterMap;

import java.util.ArrayList;
import java.util.List;

public class ResultLogin extends Result {

    private String uid;
    private String token;
    private String nickName;
    private String platform;
    private ParameterMap<String> extra;
    /**
     * Starts empty rather than null. getBindStates returns this live list, so callers add entries
     * to it directly.
     */
    private List<BindState> bindStates = new ArrayList<BindState>();

    /**
     * Creates the extra map up front, so the put and get methods below never act on null.
     */
    public ResultLogin() {
        extra = new ParameterMap<String>();
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public List<BindState> getBindStates() {
        return bindStates;
    }

    /**
     * 附加参数
     *
     * @param extra
     */
    public ResultLogin putExtraParams(ParameterMap<String> extra) {
        // Copies every entry of the given map into the existing extra map rather than replacing
        // it. The method returns this so calls can be chained.
        this.extra.putAll(extra);
        return this;
    }

    /**
     * Adds one key and value and returns this, so it can be chained after putExtraParams.
     */
    public ResultLogin putExtraParameter(String key, String value) {
        extra.put(key, value);
        return this;
    }

    public String getExtraParamter(String key) {
        return extra.get(key);
    }

    /**
     * 附加参数,用于调用相关Api接口提供的参数
     *
     * @return
     */
    public String getExtraParams() {
        // Serializes the whole extra map to a single JSON string through the map's toJsonString.
        return extra.toJsonString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * The accessor name says accessToken, but the value is stored in the field token.
     */
    public String getAccessToken() {
        return token;
    }

    public void setAccessToken(String accessToken) {
        this.token = accessToken;
    }

    /**
     * 获取用户昵称
     *
     * @return
     */
    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
