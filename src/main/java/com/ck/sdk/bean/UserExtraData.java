/*
 * Mutable bean of role and server fields a game submits, passed to IUser.submitExtraData and
 * IAppEvents.setEvent; every field is null or 0 until set, and callType tells which game moment
 * the data describes.
 */
package com.ck.sdk.bean;

/**
 * 游戏提交的角色数据
 */
public class UserExtraData {

    /**
     * 0 进入游戏，1 角色升级，2 新手完成，3 创建角色
     */
    private int callType;
    private String roleID;
    private String roleName;
    /**
     * Kept as text, so comparing levels numerically needs parsing first.
     */
    private String roleLevel;
    private String serverID;
    private String serverName;
    private String zoneId;

    public int getCallType() {
        return callType;
    }

    public void setCallType(int callType) {
        // No range check; values outside 0 to 3 are stored as given.
        this.callType = callType;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }
}
