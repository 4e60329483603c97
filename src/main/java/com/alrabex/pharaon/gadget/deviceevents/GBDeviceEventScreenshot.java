/*
 * Screenshot holder with size, bits per pixel, color lookup table and pixel bytes; it does not
 * extend GBDeviceEvent.
 */
package com.alrabex.pharaon.gadget.deviceevents;

public class GBDeviceEventScreenshot {
    public int width, height;
    public byte bpp;
    public byte[] clut;
    public byte[] data;
}
