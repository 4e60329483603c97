/*
 * Event carrying a message tied to an app UUID and a numeric id. Its type takes one of three
 * constants: a plain app message, an acknowledgement or a negative acknowledgement. toString
 * prints all four fields.
 */
package com.alrabex.pharaon.gadget.deviceevents;

import java.util.UUID;

public class GBDeviceEventAppMessage extends GBDeviceEvent {
    public static int TYPE_APPMESSAGE = 0;
    public static int TYPE_ACK = 1;
    public static int TYPE_NACK = 2;

    public int type;
    public UUID appUUID;
    public String message;
    public int id;

    @Override
    public String toString() {
        return "GBDeviceEventAppMessage{" +
                "type=" + type +
                ", appUUID=" + appUUID +
                ", message='" + message + '\'' +
                ", id=" + id +
                '}';
    }
}
