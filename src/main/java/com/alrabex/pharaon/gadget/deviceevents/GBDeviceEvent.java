/*
 * Abstract base for device events; toString yields the subclass's simple name followed by ": ".
 */
package com.alrabex.pharaon.gadget.deviceevents;

public abstract class GBDeviceEvent {
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": ";
    }
}
