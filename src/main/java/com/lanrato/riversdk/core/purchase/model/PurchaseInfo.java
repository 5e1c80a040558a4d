/*
 * Carries one game order into the purchase flow. It is built either from all nine values or by
 * fromBundle from the game's Bundle, then passed between activities as a Serializable extra, which
 * PurchaseView reads back with getSerializable. channelSource is set by neither path and stays
 * null until setChannelSource is called.
 */
package com.lanrato.riversdk.core.purchase.model;

import android.os.Bundle;

import java.io.Serializable;

/**
 * The order a game asks for: who buys (role, server), what (product), and the game's own order
 * id and note, handed back to the game server when the order is paid.
 */
public class PurchaseInfo implements Serializable {

    /**
     * Java serialization checks this value when an instance is read back, for example out of an
     * activity's extras, so keep it unchanged unless the serialized form is meant to stop
     * matching.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Keys of the Bundle a game passes to the Bundle form of sqSDKInAppPurchase.
     */
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_ROLE_NAME = "roleName";
    public static final String KEY_ROLE_LEVEL = "roleLevel";
    public static final String KEY_SERVER_ID = "serverId";
    public static final String KEY_PRODUCT_ID = "productId";
    public static final String KEY_CP_ORDER_ID = "cpOrderId";
    public static final String KEY_CP_PRODUCT_ID = "cpProductId";
    public static final String KEY_REMARK = "remark";
    /**
     * fromBundle reads this key with getInt, so the game must store an int here. Any other type
     * falls back to the default 1.
     */
    public static final String KEY_PURCHASE_TYPE = "purchaseType";

    private String roleId;
    private String roleName;
    private String roleLevel;
    private String serverId;
    private String productId;
    private String cpOrderId;
    private String cpProductId;
    private String remark;
    private int purchaseType;
    /**
     * Neither construction path sets this field, so it stays null until setChannelSource and
     * appears as "null" in toString.
     */
    private String channelSource;

    /**
     * Stores every value exactly as given, nulls included. Only fromBundle substitutes defaults.
     */
    public PurchaseInfo(String roleId, String roleName, String roleLevel, String serverId, String productId,
                        String cpOrderId, String cpProductId, String remark, int purchaseType) {
        this.roleId = roleId;
        this.roleName = roleName;
        this.roleLevel = roleLevel;
        this.serverId = serverId;
        this.productId = productId;
        this.cpOrderId = cpOrderId;
        this.cpProductId = cpProductId;
        this.remark = remark;
        this.purchaseType = purchaseType;
    }

    /**
     * Builds the order from the game's Bundle (the KEY_ constants). Missing strings are "", and a
     * missing purchase type is 1, as in the String forms of sqSDKInAppPurchase.
     */
    public static PurchaseInfo fromBundle(Bundle bundle) {
        // getString(key, "") returns "" both for an absent key and for a key mapped to null, and
        // getInt returns 1 when the key is absent. Example: a Bundle holding only productId "p1"
        // gives productId "p1", every other string "", and purchaseType 1. The bundle itself must
        // be non-null.
        return new PurchaseInfo(bundle.getString(KEY_ROLE_ID, ""), bundle.getString(KEY_ROLE_NAME, ""),
                bundle.getString(KEY_ROLE_LEVEL, ""), bundle.getString(KEY_SERVER_ID, ""),
                bundle.getString(KEY_PRODUCT_ID, ""), bundle.getString(KEY_CP_ORDER_ID, ""),
                bundle.getString(KEY_CP_PRODUCT_ID, ""), bundle.getString(KEY_REMARK, ""),
                bundle.getInt(KEY_PURCHASE_TYPE, 1));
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

    public String getServerId() {
        return serverId;
    }

    public String getProductId() {
        return productId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getCpProductId() {
        return cpProductId;
    }

    public String getRemark() {
        return remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public String getChannelSource() {
        return channelSource;
    }

    public void setChannelSource(String channelSource) {
        this.channelSource = channelSource;
    }

    @Override
    public String toString() {
        // Includes channelSource and every other field; PurchaseView's purchase log line prints an
        // order through this method.
        return "PurchaseInfo{roleId=" + roleId + ", roleName=" + roleName + ", roleLevel=" + roleLevel
                + ", serverId=" + serverId + ", productId=" + productId + ", cpOrderId=" + cpOrderId
                + ", cpProductId=" + cpProductId + ", remark=" + remark + ", purchaseType=" + purchaseType
                + ", channelSource=" + channelSource + "}";
    }
}
