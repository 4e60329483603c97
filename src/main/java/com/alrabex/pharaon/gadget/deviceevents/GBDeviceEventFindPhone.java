/*
 * Find-phone event whose value stays UNKNOWN until START or STOP is assigned.
 */
package com.alrabex.pharaon.gadget.deviceevents;

public class GBDeviceEventFindPhone extends GBDeviceEvent {

    public enum Event {UNKNOWN, START, STOP}

    public Event event = Event.UNKNOWN;
}
