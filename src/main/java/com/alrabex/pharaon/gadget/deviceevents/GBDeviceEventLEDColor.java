/*
 * Event carrying one LED color packed into an int.
 */
package com.alrabex.pharaon.gadget.deviceevents;

public class GBDeviceEventLEDColor extends GBDeviceEvent {
    public int color;
}
