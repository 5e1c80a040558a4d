/*
 * Answer of a consent dialog: confirm or cancel, plus an optional never-ask-again signal.
 */
package com.lanrato.riversdk.core.callback;

/**
 * Answer of a permission or consent dialog.
 */
public interface PermissionCallback {

    void onConfirm();

    void onCancel();

    /**
     * The user asked not to be asked again; ignored unless overridden.
     */
    default void onNeverShow() {
    }
}
