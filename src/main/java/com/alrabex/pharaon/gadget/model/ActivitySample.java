package com.alrabex.pharaon.gadget.model;

import java.io.Serializable;

/**
 * One activity record from the band. Serializable so that a sample can travel as an intent extra
 * (ConnectedFragment reads "realtime_sample" with getSerializableExtra).
 */
public interface ActivitySample extends Serializable {
    /**
     * Seconds since the epoch.
     */
    int getTimestamp();

    int getRawIntensity();

    int getSteps();

    int getRawKind();

    /**
     * Beats per minute; 0 and 255 mean no valid reading.
     */
    int getHeartRate();
}
