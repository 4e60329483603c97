/*
 * Robolectric tests that drive the band through DeviceController, hand the queued starts to the
 * service with runStartedServices, and check the database, the test server, the service's static
 * fields and the ACTION_UPDATE_APP broadcasts. Each test starts with Bluetooth on, the band saved
 * as the scanner's choice and paired, and a receiver collecting every update intent. Band data is
 * given through BandStandIn: record adds samples that a later fetch reads, and measure sends a
 * real-time reading.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.band.BandStandIn;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.service.PharaonAppService;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import app.common.core.controller.DeviceController;
import app.data.DeviceDataStore;

/** The band's data through DeviceController and PharaonDeviceCommunicationService. */
@RunWith(RobolectricTestRunner.class)
public class BandTest extends ServerTestSupport {
    /**
     * Every ACTION_UPDATE_APP intent, oldest first; lastUpdate reads the newest.
     */
    final List<Intent> updates = new ArrayList<>();

    @Before
    public void bandIsSavedAndPaired() {
        // The service's connect checks Bluetooth before linking, so it is switched on here.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Saved only as the scanner's choice, so savedDevice falls back to it until a successful
        // connect saves the device.
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        pair(BAND);
        LocalBroadcastManager.getInstance(context).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(PharaonDeviceCommunicationService.ACTION_UPDATE_APP));
    }

    Intent lastUpdate() {
        // Local broadcasts are delivered on the main looper, so it is idled before the newest
        // update is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return updates.get(updates.size() - 1);
    }

    ShadowAlarmManager alarms() {
        return shadowOf(context.getSystemService(AlarmManager.class));
    }

    /** The pending sync alarm (action "none"), or null. */
    ShadowAlarmManager.ScheduledAlarm syncAlarm() {
        // Picked by action because other alarms can sit in the same queue.
        return alarms().getScheduledAlarms().stream()
                .filter(alarm -> "none".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
                .findFirst().orElse(null);
    }

    @Test
    public void connectFetchesRecordedSamplesIntoTheDbAndOnToTheServer() {
        long now = System.currentTimeMillis() / 1000;
        // Two samples, two seconds and one second ago, with 30 and 12 steps (42 in all) and rates
        // 65 and 70.
        BandStandIn.get().record((int) now - 2, 30, 65);
        BandStandIn.get().record((int) now - 1, 12, 70);
        // The controller's request reaches the service only when runStartedServices hands over the
        // queued start.
        PharaonApplication.getDeviceController().connect(new GBDevice(band(BAND)), true);
        runStartedServices();

        assertTrue(PharaonDeviceCommunicationService.connectedDevice.isConnected());
        assertEquals(BAND, DeviceDataStore.loadDevice(context).getAddress());
        // PharaonAppService started with ACTION_CONNECT must go to the foreground.
        PharaonAppService appService = Robolectric.buildService(PharaonAppService.class,
                new Intent(DeviceController.ACTION_CONNECT)).create().startCommand(0, 0).get();
        assertTrue(appService.isForeground);
        // The upload finishes on other threads, so the test waits for both samples at the server
        // and then for two rows loaded with sync status 1.
        awaitMain(() -> server.samplesOf(BAND).size() == 2);
        awaitMain(() -> AppDatabase.getDatabase().getDataUnitDao().loadBySyncStatus(1).blockingGet().size() == 2);
        // 30 + 12 steps, both after today's start.
        assertEquals(42, PharaonDeviceCommunicationService.dailySteps);
        assertEquals(42, lastUpdate().getIntExtra("com.alrabex.pharaon.update_app_steps", -1));

        // The sync alarm's fetch brings only what the band recorded since, and arms the next alarm.
        BandStandIn.get().record((int) now, 8, 72);
        // The alarm's start reaches the service only after idling and runStartedServices; the one
        // new sample adds 8 steps, so 42 + 8 = 50.
        alarms().fireAlarm(syncAlarm());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();
        awaitMain(() -> server.samplesOf(BAND).size() == 3);
        assertEquals(50, PharaonDeviceCommunicationService.lastSteps);
        // The fetch armed the next sync alarm again.
        assertNotNull(syncAlarm());
    }

    @Test
    public void realtimeSamplesReachTheScreensAndARateOverTheLimitSendsAnAlarm() {
        // Limits of 150 and 40 are saved before connecting because connect reads them from the
        // profile.
        PharaonProfile profile = DeviceDataStore.loadProfile(context);
        profile.setAlarmMaxHeartRate(150);
        profile.setAlarmMinHeartRate(40);
        DeviceDataStore.saveProfile(context, profile);
        PharaonApplication.getDeviceController().connect();
        // Turns on real-time samples in the service.
        PharaonApplication.getDeviceController().onPharaonSamplesSupport(true);
        runStartedServices();

        // 90 lies between 40 and 150: shown and flagged real-time, with no alarm.
        BandStandIn.get().measure(1700000000, 5, 90);
        assertEquals(90, lastUpdate().getIntExtra("com.alrabex.pharaon.update_app_heartrate", -1));
        assertTrue(lastUpdate().getBooleanExtra("com.alrabex.pharaon.update_app_from_realtime", false));
        assertTrue(server.alarmsOf(BAND).isEmpty());

        // 170 is above 150, so exactly one alarm reaches the server, carrying the upper limit.
        BandStandIn.get().measure(1700000060, 0, 170);
        awaitMain(() -> server.alarmsOf(BAND).size() == 1);
        assertEquals(150, server.alarmsOf(BAND).get(0).maxHeartRate());

        // Switching off hands the band a null listener.
        PharaonApplication.getDeviceController().onPharaonSamplesSupport(false);
        runStartedServices();
        assertFalse(BandStandIn.get().isRealtime());
    }

    @Test
    public void bluetoothOffDisconnectsAndOnReconnectsTheSavedBand() {
        PharaonApplication.getDeviceController().connect();
        runStartedServices();
        assertEquals(context.getString(R.string.connected), PharaonDeviceCommunicationService.currentStatus);

        Intent off = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // Idling delivers the state broadcast to the app, and runStartedServices then runs the
        // service start it caused.
        context.sendBroadcast(off);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();
        // Bluetooth off leads to a disconnect: status disconnected and the band unlinked.
        assertEquals(context.getString(R.string.disconnected), PharaonDeviceCommunicationService.currentStatus);
        assertFalse(BandStandIn.get().isConnected());

        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        context.sendBroadcast(on);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedServices();
        // Bluetooth on reconnects the saved band without any controller call.
        assertTrue(BandStandIn.get().isConnected());
    }
}
