/*
 * A Result holding a user's uid, access token and nickname, each null until set. It has the same
 * uid and accessToken pair as ResponseLogin and adds a nickname.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;

public class HpUserInfo extends Result {
    private String uid;
    private String accessToken;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
