/*
 * Login response parsed from JSON through IJsonParse. It holds uid and accessToken with getters
 * and setters, and both are null until filled.
 */
package com.dorbebex.platform.entity.response;

import com.dorbebex.common.parser.IJsonParse;

public class ResponseLogin implements IJsonParse {

    private String uid;
    private String accessToken;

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
}
