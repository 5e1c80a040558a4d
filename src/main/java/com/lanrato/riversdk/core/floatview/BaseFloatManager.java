package com.lanrato.riversdk.core.floatview;

import android.app.Activity;

import com.lanrato.riversdk.core.model.RoleData;

/**
 * Base of the float ball manager: the activity it shows on and the role the game reported.
 */
public class BaseFloatManager {

    /**
     * The activity the float ball is shown on; cleared when the manager is destroyed.
     */
    protected Activity currentActivity;

    /**
     * The role the game reported last.
     */
    protected RoleData roleData;

    public void setRoleData(RoleData roleData) {
        this.roleData = roleData;
    }
}
