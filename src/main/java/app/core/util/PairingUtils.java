package app.core.util;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.util.BondingInterface;

import app.common.core.logging.ErrorLogger;

/**
 * Pairing helpers for the screen that bonds a band (a BondingInterface).
 */
public class PairingUtils {
    public static BondingInterface current;

    /** The screen that pairs now. */
    public static void attach(BondingInterface bondingInterface) {
        current = bondingInterface;
    }

    /**
     * Hears device_changed: once the screen's target band is connected and initialised, its
     * bonding is complete.
     */
    public static BroadcastReceiver createLocalReceiver(final BondingInterface bondingInterface) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                GBDevice device = intent.getParcelableExtra("device");
                BluetoothDevice target = bondingInterface.getCurrentTarget();
                if (device != null && target != null && device.getAddress().equalsIgnoreCase(target.getAddress())
                        && device.isInitialized()) {
                    bondingInterface.onBondingComplete(true);
                }
            }
        };
    }

    /**
     * Drops a bond that is still being made. A finished bond stays: stopping the pairing screen
     * after a successful bond must not undo it.
     */
    public static void unpairDevice(BluetoothDevice device) {
        if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDING) {
            return;
        }
        try {
            device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
