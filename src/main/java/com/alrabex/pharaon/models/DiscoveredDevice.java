package com.alrabex.pharaon.models;

import android.bluetooth.BluetoothDevice;

import com.alrabex.pharaon.gadget.model.DeviceType;

import com.google.gson.annotations.Expose;

/**
 * A band found by the scanner or restored from preferences. Only the exposed fields are stored
 * as JSON by DeviceDataStore; the BluetoothDevice is transient and must be set again after
 * loading.
 */
public class DiscoveredDevice {

    /**
     * Shown in the device list for a band that advertises no name.
     */
    private static final String UNKNOWN_NAME = "(unknown)";

    @Expose
    private String name;
    @Expose
    private String macAddress;
    @Expose
    private int rssi;
    /**
     * Secret the server returns for this band (getSecret). Null or empty while unknown, "NONE" when
     * the server has none.
     */
    @Expose
    private String secret;
    @Expose
    private DeviceType deviceType;

    private transient BluetoothDevice device;

    /**
     * Used by Gson.
     */
    public DiscoveredDevice() {
    }

    /**
     * Takes name and MAC address from the BluetoothDevice. A missing name becomes "(unknown)".
     */
    public DiscoveredDevice(BluetoothDevice device, int rssi) {
        this.device = device;
        this.macAddress = device.getAddress();
        String deviceName = null;
        try {
            deviceName = device.getName();
        } catch (SecurityException e) {
            // BLUETOOTH_CONNECT not granted: keep the unknown name
        }
        this.name = (deviceName == null || deviceName.trim().isEmpty()) ? UNKNOWN_NAME : deviceName;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * Signal strength in dBm at discovery time.
     */
    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Null after loading from preferences until setDevice is called.
     */
    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }
}
