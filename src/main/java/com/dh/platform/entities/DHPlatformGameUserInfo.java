/*
 * Holds the role fields that Gson fills from the game's role JSON, read through getters when the
 * role is passed to the channel.
 */
package com.dh.platform.entities;

/** The role that the game reports, read from NativeMgr's role JSON. */
public class DHPlatformGameUserInfo {
    private int areaId;
    private String areaName;
    private String roleId;
    private String roleName;
    private int roleLevel;
    private int roleCreateTime;

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public int getRoleLevel() {
        return roleLevel;
    }

    /**
     * The getter name differs from the field: Gson reads the roleCreateTime key, and callers see
     * it as roleCTime.
     */
    public int getRoleCTime() {
        return roleCreateTime;
    }
}
