package com.alrabex.pharaon.gadget.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.model.DeviceType;
import com.alrabex.pharaon.models.DiscoveredDevice;

import java.util.Set;

/**
 * Decides which discovered devices the app supports and finds the saved band among the bonded
 * devices.
 */
public class DeviceHelper {

    private static final DeviceHelper instance = new DeviceHelper();

    public static DeviceHelper getInstance() {
        return instance;
    }

    private DeviceHelper() {
    }

    /**
     * A GBDevice for a supported band, or null when the device is null or of an unknown type. The
     * type is the stored one, or else the one matching the advertised name.
     */
    public GBDevice toSupportedDevice(DiscoveredDevice device) {
        if (device == null) {
            return null;
        }
        DeviceType type = device.getDeviceType();
        if (type == null || type == DeviceType.UNKNOWN) {
            type = DeviceType.fromName(device.getName());
        }
        if (type == DeviceType.UNKNOWN) {
            return null;
        }
        device.setDeviceType(type);
        return new GBDevice(device);
    }

    /**
     * Looks for a bonded device with the MAC address (any case) and returns it as a GBDevice if
     * it is supported. Null when Bluetooth is unavailable, the permission is missing or no
     * supported bonded device matches.
     */
    public GBDevice findAvailableDevice(String macAddress, Context context) {
        if (macAddress == null) {
            return null;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            return null;
        }
        Set<BluetoothDevice> bondedDevices;
        try {
            bondedDevices = adapter.getBondedDevices();
        } catch (SecurityException e) {
            GB.log("findAvailableDevice: no Bluetooth permission", GB.WARN, e);
            return null;
        }
        if (bondedDevices == null) {
            return null;
        }
        for (BluetoothDevice bonded : bondedDevices) {
            if (macAddress.equalsIgnoreCase(bonded.getAddress())) {
                // the RSSI is unknown for a device that was not scanned
                return toSupportedDevice(new DiscoveredDevice(bonded, 0));
            }
        }
        return null;
    }
}
