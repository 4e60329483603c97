/*
 * Has setters only. Each setter stores its argument as given, with no checks, so null strings are
 * kept.
 */
package com.alrabex.pharaon.gadget.entities;

/**
 * Database-style description of a band, filled by DeviceDataStore.toDeviceEntity.
 */
public class Device {

    /**
     * A long that stays 0 until setId is called.
     */
    private long id;
    private String alias;
    private String name;
    private String model;
    private String manufacturer;
    /**
     * The band's MAC address.
     */
    private String identifier;

    public void setId(long id) {
        this.id = id;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
