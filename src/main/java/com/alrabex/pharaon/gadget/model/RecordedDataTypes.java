package com.alrabex.pharaon.gadget.model;

/**
 * Kinds of data that can be fetched from the band, as bit flags so that several kinds can be
 * requested at once with a bitwise or.
 */
public final class RecordedDataTypes {
    /**
     * Recorded activity: steps, intensity and heart rate per minute.
     */
    public static final int TYPE_ACTIVITY = 0x00000001;

    private RecordedDataTypes() {
    }
}
