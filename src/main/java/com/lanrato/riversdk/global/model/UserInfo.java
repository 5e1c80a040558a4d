/*
 * Holds one game role's server name, server id, avatar, role name, user id and login account as
 * plain strings. The constructor sets all of them together, setters change them one at a time, and
 * toString renders them all.
 */
package com.lanrato.riversdk.global.model;

/**
 * 角色相关参数
 */
public class UserInfo {

    private String serverName;
    private String serverId;
    private String avatar;
    private String roleName;
    private String userId;
    private String loginAccount;

    /**
     * There is no no-argument constructor, so every instance is built with all six values; none is
     * checked, so any may be null.
     */
    public UserInfo(String serverName, String serverId, String avatar, String roleName, String userId, String loginAccount) {
        this.serverName = serverName;
        this.serverId = serverId;
        this.avatar = avatar;
        this.roleName = roleName;
        this.userId = userId;
        this.loginAccount = loginAccount;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, e.g. UserInfo{serverName='S1', serverId='1',
        // ...}, and a null field prints as 'null'.
        return "UserInfo{" +
                "serverName='" + serverName + '\'' +
                ", serverId='" + serverId + '\'' +
                ", avatar='" + avatar + '\'' +
                ", roleName='" + roleName + '\'' +
                ", userId='" + userId + '\'' +
                ", loginAccount='" + loginAccount + '\'' +
                '}';
    }
}
