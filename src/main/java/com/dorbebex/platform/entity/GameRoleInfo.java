/*
 * Collects the role details that are passed to role-related SDK calls: id, name, server id, level,
 * VIP level, extra text, and an action type. The type selects one of three cases: creating a role,
 * entering the game, or changing level. The constant notes say a level change needs only the type,
 * role id and level.
 */
package com.dorbebex.platform.entity;

/**
 * @title 角色信息类，用于设置调用SDK中角色相关API所需的参数信息
 */
public class GameRoleInfo {

    public static final int TYPE_CREATE_ROLE = 1;//：创建角色信息（需要填写全部参数信息）
    public static final int TYPE_ENTER_GAME = 2;//：进入游戏信息（需要填写全部参数信息）
    public static final int TYPE_ROLE_LEVEL = 3;//：改变角色等级（可以仅仅填写本次参数、角色id、角色等级）

    /**
     * 角色id
     */
    private String role;

    /**
     * 角色名称
     */
    private String name;

    /**
     * 角色所在区服id
     */
    private String server;

    /**
     * 等级
     */
    private String level;

    /**
     * 扩展属性
     */
    private String profile;
    /**
     * VIP等级
     */
    private String vip;

    /**
     * 类型
     */
    private int type;

    //最后更新时间
    private int last_update;

    /**
     * This class has no setter for last_update, so it stays at its default of 0 unless something
     * outside these methods writes it.
     */
    public int getLastUpdate() {
        return last_update;
    }

    /**
     * Takes any int. It is not checked against the TYPE_ constants, so an out-of-range value
     * passes through unchanged.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * The accessor names differ from the stored field names: roleId is kept in role, roleName in
     * name, serverId in server, and extra in profile.
     */
    public void setRoleId(String roleId) {
        this.role = roleId;
    }

    public String getRoleId() {
        return role;
    }

    public void setRoleName(String roleName) {
        this.name = roleName;
    }

    public String getRoleName() {
        return this.name;
    }

    public void setServerId(String serverId) {
        this.server = serverId;
    }

    public String getServerId() {
        return this.server;
    }

    /**
     * 等级
     *
     * @param roleLevel
     */
    public void setRoleLevel(String roleLevel) {
        // The level is kept as a String, not a number, so callers pass it already formatted, for
        // example "12".
        this.level = roleLevel;
    }

    /**
     * 等级
     *
     * @return
     */
    public String getRoleLevel() {
        return level;
    }

    public void setExtra(String extra) {
        this.profile = extra;
    }

    public String getExtra() {
        return profile;
    }

    /**
     * VIP等级
     *
     * @param roleVip
     */
    public void setRoleVip(String roleVip) {
        this.vip = roleVip;
    }

    /**
     * vip等级
     *
     * @return
     */
    public String getRoleVip() {
        return vip;
    }

}
