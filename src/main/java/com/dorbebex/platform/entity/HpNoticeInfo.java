/*
 * Notice parsed from server JSON. All four fields have getters only, so their values come only
 * from parsing.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.parser.IJsonParse;

/**
 * 公告，字段名即服务器返回的JSON键
 */
public class HpNoticeInfo implements IJsonParse {
    private String id;
    private String title;
    private String content;
    private String type;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getType() {
        return type;
    }
}
