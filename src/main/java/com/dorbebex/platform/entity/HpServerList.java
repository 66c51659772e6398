/*
 * Server list result. The list starts empty, and getList returns the live list, so entries are
 * added to it directly. Each ServerInfo is read-only, and its id, name and state come from
 * parsing.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.entity.Result;
import com.dorbebex.common.parser.IJsonParse;

import java.util.ArrayList;

public class HpServerList extends Result implements IJsonParse {
    private ArrayList<ServerInfo> list = new ArrayList<ServerInfo>();

    public ArrayList<ServerInfo> getList() {
        return list;
    }

    /**
     * 游戏服务器，字段名即服务器返回的JSON键
     */
    public static class ServerInfo implements IJsonParse {
        private String id;
        private String name;
        private int state;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getState() {
            return state;
        }
    }
}
