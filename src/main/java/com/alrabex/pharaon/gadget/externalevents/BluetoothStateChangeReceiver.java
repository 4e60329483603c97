package com.alrabex.pharaon.gadget.externalevents;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alrabex.pharaon.PharaonApplication;

import app.data.DeviceDataStore;

/**
 * Follows the Bluetooth adapter: when it goes off the band is disconnected, when it comes back on
 * the saved band is connected again.
 */
public class BluetoothStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_OFF) {
            PharaonApplication.getDeviceController().disconnect();
        } else if (state == BluetoothAdapter.STATE_ON && DeviceDataStore.loadDiscoveredDevice(context) != null) {
            PharaonApplication.getDeviceController().connect();
        }
    }
}
