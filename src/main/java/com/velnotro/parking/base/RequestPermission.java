/*
 * Callback asked to request camera permission, taking no arguments.
 */
package com.velnotro.parking.base;

public interface RequestPermission {

    public void onRequestCameraPermission();
}
