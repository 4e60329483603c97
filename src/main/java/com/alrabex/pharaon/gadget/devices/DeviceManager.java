package com.alrabex.pharaon.gadget.devices;

import android.content.Context;

/**
 * Owner of the app's device handling, created once by PharaonApplication.
 */
public class DeviceManager {

    private final Context context;

    public DeviceManager(Context context) {
        this.context = context;
    }
}
