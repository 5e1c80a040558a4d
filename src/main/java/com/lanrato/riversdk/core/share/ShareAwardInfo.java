/*
 * Immutable value passed from the game to SocialShareManager.share, which logs it through toString
 * and hands it to ManagedShareAction with the image path. All four fields are set once in the
 * constructor and only read back through the getters; null values are kept as given.
 */
package com.lanrato.riversdk.core.share;

/**
 * The game's share event: the role's server and the share id the award is claimed for.
 */
public class ShareAwardInfo {

    private final String serverCode;
    private final String roleId;
    private final String roleName;
    private final String shareId;

    public ShareAwardInfo(String serverCode, String roleId, String roleName, String shareId) {
        this.serverCode = serverCode;
        this.roleId = roleId;
        this.roleName = roleName;
        this.shareId = shareId;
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

    public String getShareId() {
        return shareId;
    }

    @Override
    public String toString() {
        return "ShareAwardInfo{serverCode=" + serverCode + ", roleId=" + roleId + ", roleName=" + roleName
                + ", shareId=" + shareId + "}";
    }
}
