/*
 * An immutable record of the role and server the game reports. It holds six strings that are
 * stored unchecked. toString gives a readable dump of all six fields.
 */
package com.lanrato.riversdk.core.model;

/**
 * The role the game reports after the player enters a server.
 */
public class RoleData {

    private final String serverCode;
    private final String roleId;
    private final String roleName;
    private final String roleLevel;
    private final String vipLevel;
    private final String diamonds;

    /**
     * Levels and diamonds are kept as the strings given. No parsing or range check is done, and
     * nulls are allowed.
     */
    public RoleData(String serverCode, String roleId, String roleName, String roleLevel,
            String vipLevel, String diamonds) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.diamonds = diamonds;
    }

    public String getServerCode() {
        return serverCode;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getDiamonds() {
        return diamonds;
    }

    @Override
    public String toString() {
        // RiverDataMonitor.trackAddServerFailed uses this text as the "role" value of its failure
        // report.
        return "RoleData{serverCode=" + serverCode + ", roleId=" + roleId + ", roleName=" + roleName
                + ", roleLevel=" + roleLevel + ", vipLevel=" + vipLevel + ", diamonds=" + diamonds + "}";
    }
}
