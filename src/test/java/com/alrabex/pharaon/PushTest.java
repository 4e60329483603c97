/*
 * Creates MyFirebaseMessagingService under Robolectric and calls its token and message callbacks
 * as the system does, checking what reaches the server, the saved values, the sync framework and
 * the band object. The message helper builds messages from key and value pairs: notification_type
 * selects the handling, and command, param1 and param2 are its arguments. Commands that start
 * service work take effect only after runStartedServices, so assertions come after that call. The
 * last test launches MainActivityV2 to check its token request when the request fails.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;

import com.alrabex.pharaon.firebase.MyFirebaseMessagingService;
import com.alrabex.pharaon.gadget.band.BandStandIn;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import app.core.AppUtils;
import app.data.DeviceDataStore;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** Push commands and the push token, through the messaging service as the system calls it. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ServerTestSupport {
    /**
     * A fresh service per test, created but neither bound nor started.
     */
    MyFirebaseMessagingService service;

    @Before
    public void createService() {
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /**
     * Reads the arguments as key then value; it needs an even count, since an odd one would index
     * past the end and throw.
     */
    static RemoteMessage message(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("pharaon@fcm");
        for (int i = 0; i < keyValues.length; i += 2) builder.addData(keyValues[i], keyValues[i + 1]);
        return builder.build();
    }

    @Test
    public void newTokenIsSentForTheSavedBandAndBackedUpOnFailure() {
        // With no saved band, a new token is neither sent nor backed up.
        service.onNewToken("token-0");
        assertNull(DeviceDataStore.loadFcmTokenBackup());

        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        // An older backup exists; a successful send of the new token clears it.
        DeviceDataStore.saveFcmTokenBackup("token-1");
        service.onNewToken("token-2");
        awaitMain(() -> DeviceDataStore.loadFcmTokenBackup() == null);
        assertEquals("token-2", server.fcmTokenOf(BAND));

        // With the server stopped the send fails and the new token is kept as the backup for a
        // later send.
        server.stop();
        service.onNewToken("token-3");
        awaitMain(() -> "token-3".equals(DeviceDataStore.loadFcmTokenBackup()));
    }

    @Test
    public void controlCommandsSyncAndRunTheServerSession() {
        // SYNC requests a manual sync on the app's sync account and authority, and the shadow
        // content resolver records its extras.
        service.onMessageReceived(message("notification_type", "CONTROL", "command", "SYNC"));
        ShadowContentResolver.Status status = ShadowContentResolver.getStatus(AppUtils.createSyncAccount(context),
                "com.alrabex.pharaon.syncadapter.provider");
        assertTrue(status.syncExtras.getBoolean(ContentResolver.SYNC_EXTRAS_MANUAL));

        // Computation schedulers are replaced with a test clock, so the repeating session sync
        // runs only when the test advances time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        PharaonApplication.getDeviceController().connect();
        // REALTIME with "on" and param2 42 stores 42 as the server session id, starts the session
        // sync and turns real-time mode on for the band.
        service.onMessageReceived(message("notification_type", "CONTROL", "command", "REALTIME", "param1", "on", "param2", "42"));
        runStartedServices();
        assertEquals(42L, PharaonDeviceCommunicationService.serverSessionId);
        assertNotNull(RetrofitCommonCalls.serverSessionSyncDisposable);
        assertTrue(BandStandIn.get().isRealtime());
        // While the session is on, its sync repeats every SERVER_SESSION_SYNC_SECONDS.
        awaitMain(() -> RetrofitCommonCalls.syncStatus == 0);
        // The list starts after the first sync has finished, so only the two clock-driven syncs
        // add a 1 each while they run.
        List<Integer> statuses = syncStatuses();
        for (int i = 0; i < 2; i++) {
            clock.advanceTimeBy(PharaonDeviceCommunicationService.SERVER_SESSION_SYNC_SECONDS, TimeUnit.SECONDS);
            awaitMain(() -> RetrofitCommonCalls.syncStatus == 0);
        }
        assertEquals(2, statuses.stream().filter(value -> value == 1).count());

        // REALTIME "off" for the same session disposes the session sync and turns real-time mode
        // off.
        service.onMessageReceived(message("notification_type", "CONTROL", "command", "REALTIME", "param1", "off", "param2", "42"));
        runStartedServices();
        assertNull(RetrofitCommonCalls.serverSessionSyncDisposable);
        assertFalse(BandStandIn.get().isRealtime());
    }

    @Test
    public void updateWakeUpAndAlarmCommandsReachTheBandService() {
        // UPDATE's param1 becomes the stored sync period of 900 seconds.
        service.onMessageReceived(message("notification_type", "UPDATE", "param1", "900"));
        runStartedServices();
        assertEquals(900, DeviceDataStore.loadSyncSeconds());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        // WAKE_UP, with Bluetooth on and a saved band, connects to the band.
        service.onMessageReceived(message("notification_type", "WAKE_UP"));
        runStartedServices();
        assertTrue(BandStandIn.get().isConnected());

        DeviceDataStore.saveProfile(context, new PharaonProfile());
        // ALARM SET takes param1 as the minimum and param2 as the maximum heart rate, saves both
        // in the profile and copies the maximum into the service's static field, with no service
        // run needed.
        service.onMessageReceived(message("notification_type", "ALARM", "command", "SET", "param1", "45", "param2", "160"));
        assertEquals(160, DeviceDataStore.loadProfile(context).getAlarmMaxHeartRate());
        assertEquals(45, DeviceDataStore.loadProfile(context).getAlarmMinHeartRate());
        assertEquals(160, PharaonDeviceCommunicationService.alarmMaxHeartRate);
    }

    @Test
    public void badValuesAreCaughtAndChangeNothing() {
        DeviceDataStore.saveProfile(context, new PharaonProfile());
        // Each message has a value that cannot be parsed or is missing ("x" for a heart rate,
        // "often" for a period, no session id for REALTIME); none throws, the profile maximum
        // stays 0, the period stays 1800 and no session sync starts.
        service.onMessageReceived(message("notification_type", "ALARM", "command", "SET", "param1", "x", "param2", "160"));
        service.onMessageReceived(message("notification_type", "UPDATE", "param1", "often"));
        service.onMessageReceived(message("notification_type", "CONTROL", "command", "REALTIME", "param1", "on"));
        runStartedServices();
        assertEquals(0, DeviceDataStore.loadProfile(context).getAlarmMaxHeartRate());
        assertEquals(1800, DeviceDataStore.loadSyncSeconds());
        assertNull(RetrofitCommonCalls.serverSessionSyncDisposable);
    }

    @Test
    public void tokenRequestAtLaunchFailsOfflineAndKeepsTheStoredToken() {
        // The stored token must survive a failed fetch; the failure is found through the log line
        // MainActivityV2 writes under its class string tag.
        DeviceDataStore.saveFcmToken(context, "stored");
        acceptEula();
        Robolectric.buildActivity(MainActivityV2.class).setup();
        awaitMain(() -> ShadowLog.getLogsForTag(MainActivityV2.class.toString()).stream()
                .anyMatch(log -> log.msg.equals("Fetching FCM registration token failed")));
        assertEquals("stored", DeviceDataStore.loadFcmToken(context));
    }
}
