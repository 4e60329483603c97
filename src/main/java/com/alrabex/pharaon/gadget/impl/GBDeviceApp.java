package com.alrabex.pharaon.gadget.impl;

/**
 * An app installed on the band, as listed by GBDeviceEventAppInfo.apps. The Mi Smart Band 5
 * reports none, and no caller reads any member, so it carries no data.
 */
public class GBDeviceApp {
}
