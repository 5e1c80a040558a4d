package com.lanrato.riversdk.core.floatview;

import android.app.Activity;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * Base of the float ball manager: the activity it shows on.
 */
public class BaseFloatManager {

    /**
     * The activity the float ball is shown on; cleared when the manager is destroyed.
     */
    protected Activity currentActivity;

    /**
     * The float ball shows nothing of the role, so the reported role is not kept.
     */
    public void setRoleData(RoleData roleData) {
    }
}
