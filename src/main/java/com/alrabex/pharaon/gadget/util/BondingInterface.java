package com.alrabex.pharaon.gadget.util;

import android.bluetooth.BluetoothDevice;

/**
 * A screen that bonds with a band and wants the outcome.
 */
public interface BondingInterface {
    /**
     * Called once bonding has finished, successfully or not.
     */
    void onBondingComplete(boolean success);

    /**
     * The device being bonded.
     */
    BluetoothDevice getCurrentTarget();

    void registerBroadcastReceivers();

    void unregisterBroadcastReceivers();
}
