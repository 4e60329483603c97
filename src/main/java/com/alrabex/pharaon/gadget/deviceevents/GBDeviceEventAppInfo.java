/*
 * Event listing apps, with a free slot index that stays -1 unless set.
 */
package com.alrabex.pharaon.gadget.deviceevents;

import com.alrabex.pharaon.gadget.impl.GBDeviceApp;

public class GBDeviceEventAppInfo extends GBDeviceEvent {
    public GBDeviceApp[] apps;
    public byte freeSlot = -1;
}
