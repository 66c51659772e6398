/*
 * A Result that carries a list of HpGoodsInfo entries. The list starts empty rather than null, so
 * getList can always be iterated.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;
import com.dorbebex.common.parser.IJsonParse;

import java.util.ArrayList;

public class HpGoodsList extends Result implements IJsonParse {
    private ArrayList<HpGoodsInfo> list = new ArrayList<HpGoodsInfo>();

    /**
     * Returns the live list rather than a copy, so entries added through it change this object.
     */
    public ArrayList<HpGoodsInfo> getList() {
        return list;
    }
}
