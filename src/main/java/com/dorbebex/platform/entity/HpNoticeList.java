/*
 * A Result that carries a list of HpNoticeInfo entries. The list starts empty rather than null, so
 * getNotice can always be iterated.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;
import com.dorbebex.common.parser.IJsonParse;

import java.util.ArrayList;

public class HpNoticeList extends Result implements IJsonParse {

    private ArrayList<HpNoticeInfo> notice = new ArrayList<HpNoticeInfo>();

    /**
     * Returns the live list rather than a copy, so entries added through it change this object.
     */
    public ArrayList<HpNoticeInfo> getNotice() {
        return notice;
    }
}
