/*
 * Runs as a sticky foreground service that turns DeviceController's intent actions into calls on
 * the one shared band object from BandStandIn. Its public static fields hold what screens and
 * tests read: the chosen and the connected device, the status text, the last heart rate and steps,
 * the day's step total and the alarm limits. connect must succeed before fetchRecordedData reads
 * samples; otherwise a fetch reconnects the saved band, and connect fetches again once linked.
 * Each change ends in a local ACTION_UPDATE_APP broadcast that carries steps, heart rate and
 * status.
 */
package com.alrabex.pharaon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.gadget.band.BandStandIn;
import com.alrabex.pharaon.gadget.entities.AbstractActivitySample;
import com.alrabex.pharaon.gadget.entities.MiBandActivitySample;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.util.DeviceHelper;
import com.alrabex.pharaon.gadget.util.GB;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;

import app.common.core.controller.DeviceController;
import app.core.AppUtils;
import app.data.DeviceDataStore;

import java.util.Calendar;
import java.util.List;

/**
 * Speaks to the band for the app: it carries out DeviceController's requests, keeps the state the
 * screens read, stores fetched samples and tells the screens what changed through local broadcasts.
 */
public class PharaonDeviceCommunicationService extends Service {
    public static final String ACTION_DEVICE_CHANGED = "com.alrabex.pharaon.gbdevice.action.device_changed";
    public static final String ACTION_UPDATE_APP = "com.alrabex.pharaon.update_app";
    public static final String ACTION_NEW_DATA = "com.alrabex.pharaon.pharaonapplication.action.new_data";
    public static final String ACTION_REALTIME_SAMPLES = "com.alrabex.pharaon.gadget.devices.action.realtime_samples";
    /** How often the server's real-time session gets its data, in seconds. */
    public static final int SERVER_SESSION_SYNC_SECONDS = 60;

    /**
     * The device last passed to connect, kept even when that connection fails; in this class only
     * ACTION_STOP_ALL clears it.
     */
    public static GBDevice currentDevice;
    /**
     * Set only after band.connect succeeds and set to null on failure or disconnect;
     * fetchRecordedData treats null as not connected.
     */
    public static GBDevice connectedDevice;
    /**
     * Text of the last status string (connecting, connected or disconnected), sent with every
     * later update.
     */
    public static String currentStatus;
    /**
     * Stays -1 until a sample with a heart rate from 1 to 254 arrives.
     */
    public static int lastHeartRate = -1;
    /**
     * Copies dailySteps after each counted sample; -1 until the first sample.
     */
    public static int lastSteps = -1;
    public static long lastStepsTime;
    /**
     * Sum of the steps of samples at or after dayStartTime; AlarmBroadCastReceiver's new-day
     * signal sets it back to 0, as the tests check.
     */
    public static int dailySteps;
    /**
     * Local midnight of the current day in milliseconds, set in onCreate only while still 0.
     */
    public static long dayStartTime;
    /**
     * Loaded from the profile on connect; a limit of 0 is never checked in onRealtimeSample.
     */
    public static int alarmMaxHeartRate;
    public static int alarmMinHeartRate;
    /**
     * Taken from the realtimeServerSessionTimestamp extra; 0 when the extra is absent.
     */
    public static long serverSessionId;

    /**
     * Every connect, fetch and real-time switch goes through this one band object.
     */
    private final BandStandIn band = BandStandIn.get();

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification id 2 keeps the service in the foreground, so the system treats it as
        // user-visible work while the app is in the background.
        startForeground(2, GB.createNotification(getString(R.string.pharaon_service), getString(R.string.service_started), this));
        // Static fields outlive a restarted service, so the day start is set only when nothing has
        // set it yet.
        if (dayStartTime == 0) dayStartTime = startOfToday();
        // The new-day alarm is scheduled only while AlarmBroadCastReceiver holds no pending intent
        // for it, so restarts do not arm it twice.
        if (AlarmBroadCastReceiver.newDayAlarmIntent == null) AlarmBroadCastReceiver.scheduleNewDayAlarm(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent; the service then only stays alive.
        if (intent == null || intent.getAction() == null) return START_STICKY;
        // Read once for both interval actions; -1 when the extra is missing.
        int seconds = intent.getIntExtra(DeviceController.EXTRA_SECONDS, -1);
        switch (intent.getAction()) {
            case DeviceController.ACTION_CONNECT:
                GBDevice device = intent.getParcelableExtra(DeviceController.EXTRA_DEVICE);
                // Without a device in the intent the stored band is used; connect ignores null.
                connect(device != null ? device : savedDevice());
                break;
            case DeviceController.ACTION_DISCONNECT:
                disconnect();
                break;
            case DeviceController.ACTION_FETCH_RECORDED_DATA:
                fetchRecordedData();
                break;
            case DeviceController.ACTION_REALTIME_SAMPLES:
                setRealtimeSamples(intent.getBooleanExtra(DeviceController.EXTRA_ENABLE, false));
                break;
            case DeviceController.ACTION_SET_UPDATE_INTERVAL:
                // Unlike ACTION_SET_SYNC_SECONDS, this also stores the seconds, which
                // fetchRecordedData reads when it re-arms the sync.
                DeviceDataStore.saveSyncSeconds(seconds);
                RetrofitCommonCalls.delayedSyncV2(seconds);
                break;
            case DeviceController.ACTION_SET_SYNC_SECONDS:
                RetrofitCommonCalls.delayedSyncV2(seconds);
                break;
            case DeviceController.ACTION_MAKE_SYNC_CONFIG:
                // The server-session switch turns real-time samples on or off and starts or stops
                // the session sync every SERVER_SESSION_SYNC_SECONDS.
                boolean on = intent.getBooleanExtra("realtimeServerSession", false);
                serverSessionId = intent.getLongExtra("realtimeServerSessionTimestamp", 0L);
                setRealtimeSamples(on);
                if (on) RetrofitCommonCalls.serverSessionDelayedSync(SERVER_SESSION_SYNC_SECONDS);
                else RetrofitCommonCalls.cancelServerSessionDelayedSync();
                break;
            case DeviceController.ACTION_WAKE_UP:
                // A wake-up fetches if the band is still linked; otherwise it reconnects, and a
                // successful connect fetches.
                if (connectedDevice != null && band.isConnected()) fetchRecordedData();
                else connect(savedDevice());
                break;
            case DeviceController.ACTION_STOP_ALL:
                // Stops the session sync, the fetch alarms, the link and the service, and forgets
                // currentDevice.
                RetrofitCommonCalls.cancelServerSessionDelayedSync();
                RetrofitCommonCalls.cancelFetchAlarms();
                disconnect();
                currentDevice = null;
                stopSelf();
                break;
            case DeviceController.ACTION_LOG_EVENT:
            case DeviceController.ACTION_SEND_EVENT:
                // Events are only logged here.
                Log.i("PharaonDevice", intent.getAction() + ": " + intent.getStringExtra(DeviceController.EXTRA_EVENT));
                break;
        }
        return START_STICKY;
    }

    /** The saved band: the connected one stored before, else the one chosen in the scanner. */
    private GBDevice savedDevice() {
        // Prefers the device saved by a successful connect, then the scanner's choice, which must
        // still map to a supported type.
        GBDevice device = DeviceDataStore.loadDevice(this);
        if (device != null) return device;
        DiscoveredDevice discovered = DeviceDataStore.loadDiscoveredDevice(this);
        return discovered != null ? DeviceHelper.getInstance().toSupportedDevice(discovered) : null;
    }

    public void connect(GBDevice device) {
        // No saved band gives null, and then nothing happens.
        if (device == null) return;
        currentDevice = device;
        device.setState(GBDevice.State.CONNECTING);
        setStatus(R.string.connecting, device);
        // Bluetooth off or a failed link leaves the device NOT_CONNECTED with status disconnected,
        // and skips the save, the alarm limits and the fetch.
        if (!AppUtils.isBluetoothEnabled(this) || !band.connect(device.getAddress())) {
            connectedDevice = null;
            device.setState(GBDevice.State.NOT_CONNECTED);
            setStatus(R.string.disconnected, device);
            return;
        }
        device.setState(GBDevice.State.INITIALIZED);
        connectedDevice = device;
        // Saving here makes this band the one savedDevice returns on later reconnects.
        DeviceDataStore.saveDevice(this, device);
        PharaonProfile profile = DeviceDataStore.loadProfile(this);
        // Without a saved profile the previous limits stay in force.
        if (profile != null) {
            alarmMaxHeartRate = profile.getAlarmMaxHeartRate();
            alarmMinHeartRate = profile.getAlarmMinHeartRate();
        }
        setStatus(R.string.connected, device);
        fetchRecordedData();
    }

    public void disconnect() {
        band.disconnect();
        GBDevice device = currentDevice;
        connectedDevice = null;
        if (device != null) device.setState(GBDevice.State.NOT_CONNECTED);
        // With no current device the ACTION_DEVICE_CHANGED broadcast is skipped, but the status
        // update still goes out.
        setStatus(R.string.disconnected, device);
    }

    /** Fetches what the band recorded since the last fetch, stores it and so starts a sync. */
    public void fetchRecordedData() {
        // When not linked, connect runs instead and calls back here once linked.
        if (connectedDevice == null || !band.isConnected()) {
            connect(savedDevice());
            return;
        }
        // Each fetch re-arms the sync with the stored interval.
        RetrofitCommonCalls.delayedSyncV2(DeviceDataStore.loadSyncSeconds());
        // The last sync time is stored in milliseconds and the band counts seconds: 1700000000000
        // becomes 1700000000.
        List<MiBandActivitySample> samples = band.fetchSince((int) (DeviceDataStore.loadLastSyncTime() / 1000L));
        if (samples.isEmpty()) {
            // With nothing new, syncData(false) runs and nothing is stored.
            RetrofitCommonCalls.syncData(false);
        } else {
            for (MiBandActivitySample sample : samples) countSample(sample);
            // The last sample in the list sets the next fetch's start, its seconds times 1000.
            DeviceDataStore.storeLastSyncTime(samples.get(samples.size() - 1).getTimestamp() * 1000L);
            DeviceDataStore.insertSamples(samples.toArray(new AbstractActivitySample[0]), true);
        }
        // Screens hear of new data and get a non-real-time update even when nothing was fetched.
        broadcast(new Intent(ACTION_NEW_DATA));
        sendUpdate(false);
    }

    public void setRealtimeSamples(boolean enable) {
        // The method reference sends each band sample to onRealtimeSample; null stops the stream.
        band.setRealtime(enable ? this::onRealtimeSample : null);
    }

    /** A sample the band sends in real time: shown, stored and checked against the alarm limits. */
    public void onRealtimeSample(MiBandActivitySample sample) {
        countSample(sample);
        int heartRate = sample.getHeartRate();
        // Only readings from 1 to 254 count, and a limit of 0 is skipped. With limits 150 and 40:
        // 170 and 30 raise an alarm, 90 does not.
        if (heartRate > 0 && heartRate < 255 && ((alarmMaxHeartRate > 0 && heartRate > alarmMaxHeartRate)
                || (alarmMinHeartRate > 0 && heartRate < alarmMinHeartRate))) {
            RetrofitCommonCalls.triggerAlarmSignal(this, sample.getTimestamp(), heartRate, alarmMaxHeartRate, alarmMinHeartRate, null);
        }
        // Each real-time sample is stored at once, unlike the batch in fetchRecordedData.
        DeviceDataStore.insertSample(sample, 1);
        // Screens get the sample with its steps and rate, then an update flagged as real-time.
        Intent intent = new Intent(ACTION_REALTIME_SAMPLES);
        intent.putExtra("p_realtime_steps", sample.getSteps());
        intent.putExtra("p_realtime_heartrate", heartRate);
        intent.putExtra("realtime_sample", sample);
        broadcast(intent);
        sendUpdate(true);
    }

    /** Adds a sample of today to the day's steps and keeps its heart rate as the last one. */
    private void countSample(MiBandActivitySample sample) {
        // Timestamps are seconds and dayStartTime is milliseconds, hence the factor 1000. Older
        // samples and samples with no steps leave the total alone; samples of 30 and 12 steps
        // today give 42.
        if (sample.getTimestamp() * 1000L >= dayStartTime && sample.getSteps() > 0) {
            dailySteps += sample.getSteps();
        }
        // lastSteps reports the day's total, not this sample's steps, and is refreshed even when
        // nothing was added.
        lastSteps = dailySteps;
        lastStepsTime = System.currentTimeMillis();
        // 0 and 255 are not readings, so the last valid rate stays.
        if (sample.getHeartRate() > 0 && sample.getHeartRate() < 255) lastHeartRate = sample.getHeartRate();
    }

    private void setStatus(int statusId, GBDevice device) {
        // The text is kept for every later update, not only this one.
        currentStatus = getString(statusId);
        if (device != null) {
            Intent intent = new Intent(ACTION_DEVICE_CHANGED);
            intent.putExtra("device", device);
            broadcast(intent);
        }
        sendUpdate(false);
    }

    private void sendUpdate(boolean fromRealtime) {
        Intent intent = new Intent(ACTION_UPDATE_APP);
        // These extra keys are what the screens read; the tests read steps, heart rate and the
        // real-time flag by the same names.
        intent.putExtra("com.alrabex.pharaon.update_app_steps", lastSteps);
        intent.putExtra("com.alrabex.pharaon.update_app_heartrate", lastHeartRate);
        intent.putExtra("com.alrabex.pharaon.update_app_status", currentStatus);
        intent.putExtra("com.alrabex.pharaon.update_app_from_realtime", fromRealtime);
        broadcast(intent);
    }

    private void broadcast(Intent intent) {
        // A local broadcast reaches only receivers inside this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private static long startOfToday() {
        // Local midnight of today: 14:35 becomes 00:00:00.000 of the same date.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started only, never bound.
        return null;
    }
}
