// Stand-in for the wristband (a "Mi Smart Band 5") and its Bluetooth LE protocol, which is not
// rebuilt here: it plays the band behind the point where the app's device code would speak to it.
// It holds the recorded samples that a run or a test hands it, and plays real-time samples.
package com.alrabex.pharaon.gadget.band;

import com.alrabex.pharaon.gadget.entities.MiBandActivitySample;

import java.util.ArrayList;
import java.util.List;

public class BandStandIn {

    /** Receives the samples the band sends while real-time samples are on. */
    public interface RealtimeListener {
        void onSample(MiBandActivitySample sample);
    }

    private static final BandStandIn INSTANCE = new BandStandIn();

    private final List<MiBandActivitySample> recorded = new ArrayList<>();
    private String connectedAddress;
    private RealtimeListener realtimeListener;

    public static BandStandIn get() {
        return INSTANCE;
    }

    /** Records a sample on the band, as it does while worn. */
    public synchronized void record(int timestamp, int steps, int heartRate) {
        MiBandActivitySample sample = new MiBandActivitySample();
        sample.setTimestamp(timestamp);
        sample.setSteps(steps);
        sample.setHeartRate(heartRate);
        sample.setRawIntensity(steps > 0 ? 1 : 0);
        sample.setRawKind(1);
        recorded.add(sample);
    }

    public synchronized boolean connect(String address) {
        connectedAddress = address;
        return connectedAddress != null;
    }

    public synchronized void disconnect() {
        connectedAddress = null;
        realtimeListener = null;
    }

    public synchronized boolean isConnected() {
        return connectedAddress != null;
    }

    /** The recorded samples after the given time in seconds, oldest first; none when not connected. */
    public synchronized List<MiBandActivitySample> fetchSince(int sinceSeconds) {
        List<MiBandActivitySample> result = new ArrayList<>();
        if (!isConnected()) return result;
        for (MiBandActivitySample sample : recorded) {
            if (sample.getTimestamp() > sinceSeconds) result.add(sample);
        }
        result.sort((a, b) -> Integer.compare(a.getTimestamp(), b.getTimestamp()));
        return result;
    }

    public synchronized void setRealtime(RealtimeListener listener) {
        realtimeListener = isConnected() ? listener : null;
    }

    public synchronized boolean isRealtime() {
        return realtimeListener != null;
    }

    /** The band measures now: the sample goes to the real-time listener, if any. */
    public void measure(int timestamp, int steps, int heartRate) {
        RealtimeListener listener;
        synchronized (this) {
            listener = realtimeListener;
        }
        if (listener == null) return;
        MiBandActivitySample sample = new MiBandActivitySample();
        sample.setTimestamp(timestamp);
        sample.setSteps(steps);
        sample.setHeartRate(heartRate);
        sample.setRawKind(1);
        listener.onSample(sample);
    }

    /** Forgets the recorded samples and the connection. */
    public synchronized void reset() {
        recorded.clear();
        disconnect();
    }
}
