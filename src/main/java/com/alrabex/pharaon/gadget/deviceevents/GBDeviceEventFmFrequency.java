/*
 * Event carrying a single FM frequency value as a float.
 */
package com.alrabex.pharaon.gadget.deviceevents;

public class GBDeviceEventFmFrequency extends GBDeviceEvent {
    public float frequency;
}
