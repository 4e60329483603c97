package com.alrabex.pharaon.gadget.entities;

import com.alrabex.pharaon.gadget.model.ActivitySample;

/**
 * Plain holder for the values of one activity sample. The setters fill a sample built from the
 * band's data; DataUnit and DeviceDataStore read it back through the getters.
 */
public abstract class AbstractActivitySample implements ActivitySample {

    private static final long serialVersionUID = 1L;

    private int timestamp;
    private int rawIntensity;
    private int steps;
    private int rawKind;
    private int heartRate;

    @Override
    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Seconds since the epoch.
     */
    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public int getRawIntensity() {
        return rawIntensity;
    }

    public void setRawIntensity(int rawIntensity) {
        this.rawIntensity = rawIntensity;
    }

    @Override
    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    @Override
    public int getRawKind() {
        return rawKind;
    }

    public void setRawKind(int rawKind) {
        this.rawKind = rawKind;
    }

    @Override
    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }
}
