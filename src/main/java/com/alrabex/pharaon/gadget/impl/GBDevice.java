package com.alrabex.pharaon.gadget.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.alrabex.pharaon.gadget.model.DeviceType;
import com.alrabex.pharaon.models.DiscoveredDevice;

/**
 * The band as the app tracks it: identity plus connection state. It travels as the "device"
 * extra of the "com.alrabex.pharaon.gbdevice.action.device_changed" broadcast (Parcelable) and is
 * stored as JSON by DeviceDataStore (Gson), so all fields are plain values. The state is transient
 * for Gson: a device loaded from preferences always starts NOT_CONNECTED.
 */
public class GBDevice implements Parcelable {

    /**
     * Connection states in the order a connection goes through them.
     */
    public enum State {
        NOT_CONNECTED,
        CONNECTING,
        CONNECTED,
        /**
         * Connected and set up, ready to exchange data.
         */
        INITIALIZED
    }

    private String name;
    private String alias;
    private String address;
    private DeviceType type;
    private String firmwareVersion;
    private transient State state = State.NOT_CONNECTED;

    /**
     * Used by Gson; field initialisers run, so the state starts NOT_CONNECTED.
     */
    private GBDevice() {
    }

    /**
     * Takes name, MAC address and type from the discovered device. The address falls back to the
     * wrapped BluetoothDevice, the type to the one matching the name.
     */
    public GBDevice(DiscoveredDevice discoveredDevice) {
        this.name = discoveredDevice.getName();
        this.address = discoveredDevice.getMacAddress();
        if (this.address == null && discoveredDevice.getDevice() != null) {
            this.address = discoveredDevice.getDevice().getAddress();
        }
        DeviceType discoveredType = discoveredDevice.getDeviceType();
        this.type = (discoveredType == null || discoveredType == DeviceType.UNKNOWN)
                ? DeviceType.fromName(this.name) : discoveredType;
    }

    protected GBDevice(Parcel in) {
        name = in.readString();
        alias = in.readString();
        address = in.readString();
        type = DeviceType.valueOf(in.readString());
        firmwareVersion = in.readString();
        state = State.valueOf(in.readString());
    }

    public String getName() {
        return name;
    }

    /**
     * A user-given name; nothing sets one yet, so it stays null.
     */
    public String getAlias() {
        return alias;
    }

    /**
     * The band's MAC address.
     */
    public String getAddress() {
        return address;
    }

    /**
     * The model name of the band's type, e.g. "Mi Smart Band 5"; null for an unknown type.
     */
    public String getModel() {
        return type == null ? null : type.getAdvertisedName();
    }

    /**
     * Null until the band reports it.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setState(State state) {
        this.state = state == null ? State.NOT_CONNECTED : state;
    }

    /**
     * True when CONNECTED or INITIALIZED.
     */
    public boolean isConnected() {
        return state == State.CONNECTED || state == State.INITIALIZED;
    }

    public boolean isInitialized() {
        return state == State.INITIALIZED;
    }

    @Override
    public String toString() {
        return "GBDevice{name='" + name + "', address=" + address + ", type=" + type
                + ", state=" + state + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(address);
        dest.writeString((type == null ? DeviceType.UNKNOWN : type).name());
        dest.writeString(firmwareVersion);
        dest.writeString((state == null ? State.NOT_CONNECTED : state).name());
    }

    public static final Parcelable.Creator<GBDevice> CREATOR = new Parcelable.Creator<GBDevice>() {
        @Override
        public GBDevice createFromParcel(Parcel source) {
            return new GBDevice(source);
        }

        @Override
        public GBDevice[] newArray(int size) {
            return new GBDevice[size];
        }
    };
}
