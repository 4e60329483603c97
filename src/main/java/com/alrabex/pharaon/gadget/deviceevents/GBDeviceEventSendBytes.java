/*
 * Event whose only payload is an array of bytes that are already encoded.
 */
package com.alrabex.pharaon.gadget.deviceevents;

public class GBDeviceEventSendBytes extends GBDeviceEvent {
    public byte[] encodedBytes;
}
