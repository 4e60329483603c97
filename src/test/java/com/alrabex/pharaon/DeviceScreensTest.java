/*
 * Drives MainActivityV2 under Robolectric with a saved band and a connected service status, then
 * checks the device screen and the debug screen against the broadcasts, service intents, database
 * rows and stored values they produce. The @Before method sets static service fields before
 * building the activity, so the first render reads them. Each test then acts on the fragment in
 * activity.currentFragment through its view binding. sendLocal posts on the local broadcast
 * manager and idles the main looper, so receivers have run before the next assertion, and started
 * service intents are read back through startedServiceActions.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.PopupMenu;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.bluetooth.scan.ConnectedFragment;
import app.bluetooth.scan.DeviceFragment;
import app.bluetooth.scan.ProfileEditFragment;
import app.common.core.controller.DeviceController;
import app.data.DeviceDataStore;

/** The device screen and the debug screen, from MainActivityV2. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest extends ServerTestSupport {
    MainActivityV2 activity;

    @Before
    public void launchOnTheDeviceScreen() {
        acceptEula();
        // A saved discovered band makes the launch open the device screen rather than the scanner,
        // which the casts to DeviceFragment in the tests rely on.
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        // These static values must be set before setup so that the screen's first render shows
        // "Connected" and "80", as the first test checks.
        PharaonDeviceCommunicationService.currentStatus = context.getString(R.string.connected);
        PharaonDeviceCommunicationService.lastHeartRate = 80;
        activity = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        // The result is dropped: the actions started by the launch are taken out of the way here,
        // so the first test's exact-list check holds only the disconnect from its click.
        startedServiceActions();
    }

    void sendLocal(Intent intent) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        // LocalBroadcastManager delivers on the main looper, so idling it here runs the receivers
        // and the caller can assert on their effect as soon as this returns.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deviceScreenShowsTheServiceStateAndFollowsUpdates() {
        DeviceFragment screen = (DeviceFragment) activity.currentFragment;
        assertEquals("80", screen.binding.heartRate.getText().toString());
        assertEquals("Connected", screen.binding.serviceStatus.getText().toString());
        assertEquals("v 1.1 (32)", screen.binding.version.getText().toString());

        // The three extras carry steps, heart rate and status; with status "Connected" both
        // numbers appear as sent.
        sendLocal(new Intent(PharaonDeviceCommunicationService.ACTION_UPDATE_APP).putExtra("com.alrabex.pharaon.update_app_steps", 1200)
                .putExtra("com.alrabex.pharaon.update_app_heartrate", 75).putExtra("com.alrabex.pharaon.update_app_status", "Connected"));
        assertEquals("1200", screen.binding.steps.getText().toString());
        assertEquals("75", screen.binding.heartRate.getText().toString());

        // This update still carries 1200 steps but has the disconnected status and no heart rate,
        // and both fields then show "--", so a disconnected status hides the steps even when they
        // are sent.
        sendLocal(new Intent(PharaonDeviceCommunicationService.ACTION_UPDATE_APP).putExtra("com.alrabex.pharaon.update_app_steps", 1200)
                .putExtra("com.alrabex.pharaon.update_app_status", context.getString(R.string.disconnected)));
        assertEquals("--", screen.binding.steps.getText().toString());
        assertEquals("--", screen.binding.heartRate.getText().toString());

        // While the static status reads "Connected" the toggle asks for a disconnect; the status
        // is switched afterwards so that the same button then asks for a connect.
        screen.binding.connectDisconnect.performClick();
        assertEquals(List.of(DeviceController.ACTION_DISCONNECT), startedServiceActions());
        PharaonDeviceCommunicationService.currentStatus = context.getString(R.string.disconnected);
        screen.binding.connectDisconnect.performClick();
        assertTrue(startedServiceActions().contains(DeviceController.ACTION_CONNECT));

        // Statistics starts a separate activity, while debug and profile replace the fragment; the
        // back stack is popped in between so the profile button is clicked with the device screen
        // current again.
        screen.binding.statistics.performClick();
        assertEquals(StatisticsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        screen.binding.debug.performClick();
        // Fragment transactions commit on a later main-looper pass, so the looper is idled before
        // currentFragment is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentFragment instanceof ConnectedFragment);
        activity.getSupportFragmentManager().popBackStackImmediate();
        screen.binding.profile.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.currentFragment instanceof ProfileEditFragment);
    }

    @Test
    public void menuUnbindsTheBandOnTheServerThenShowsTheUnboundDialog() {
        // The band is paired on the server and saved as a device first, because the test then
        // waits for the server to stop pairing it.
        pair(BAND);
        DeviceDataStore.saveDevice(context, new GBDevice(band(BAND)));
        DeviceFragment screen = (DeviceFragment) activity.currentFragment;
        screen.binding.menu.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The click listener is called directly with the first menu item, the entry that leads to
        // the unbind confirmation here.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(0));
        // Confirming starts the unbind; both effects happen asynchronously, so the test waits
        // until the server no longer pairs the band and the saved discovered device is gone.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMain(() -> !server.isPaired(BAND));
        awaitMain(() -> DeviceDataStore.loadDiscoveredDevice(context) == null);
        ShadowLooper.idleMainLooper();
        // Only after both waits is the latest dialog the unbound notice rather than the
        // confirmation.
        AlertDialog unbound = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(unbound.isShowing());
    }

    @Test
    public void debugScreenButtonsAndReceiverDoWhatTheySay() {
        // The debug screen is opened directly instead of through the device screen's button.
        activity.showConnectedFragment();
        ShadowLooper.idleMainLooper();
        ConnectedFragment debug = (ConnectedFragment) activity.currentFragment;
        // One unsynced unit (sync status 0) with 321 steps is stored at the current time in
        // seconds; the steps button then reports it in a toast as "Pasos: 321".
        long now = System.currentTimeMillis() / 1000;
        AppDatabase.getDatabase().getDataUnitDao().insert(new DataUnit(StorageTest.sample((int) now, 321, 70), 0));

        debug.binding.getSteps.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Pasos: 321", ShadowToast.getTextOfLatestToast());

        // A nonzero last sync time is stored first so the wipe button can be seen resetting it to
        // 0.
        DeviceDataStore.storeLastSyncTime(5000L);
        debug.binding.whipeTimeMark.performClick();
        assertEquals(0L, DeviceDataStore.loadLastSyncTime());

        // Sync, real-time start and real-time stop each start one service intent; start and stop
        // both use ACTION_REALTIME_SAMPLES, so that action appears twice, and the status text
        // shows syncing afterwards.
        debug.binding.startSync.performClick();
        debug.binding.realTimeDevice.performClick();
        debug.binding.stopRealTimeDevice.performClick();
        assertEquals(List.of(DeviceController.ACTION_FETCH_RECORDED_DATA, DeviceController.ACTION_REALTIME_SAMPLES,
                DeviceController.ACTION_REALTIME_SAMPLES), startedServiceActions());
        assertEquals(context.getString(R.string.syncing), debug.binding.status.getText().toString());

        // A new-data broadcast moves the status to data synchronized, and a device-changed
        // broadcast carrying a band device moves it to connecting.
        sendLocal(new Intent(PharaonDeviceCommunicationService.ACTION_NEW_DATA));
        ShadowLooper.idleMainLooper();
        assertEquals(context.getString(R.string.data_synchronized), debug.binding.status.getText().toString());
        sendLocal(new Intent(PharaonDeviceCommunicationService.ACTION_DEVICE_CHANGED).putExtra("device", new GBDevice(band(BAND))));
        assertEquals(context.getString(R.string.connecting), debug.binding.status.getText().toString());

        // Deleting sync data empties the data-unit table, including the unit inserted at the
        // start.
        debug.binding.deleteSyncData.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AppDatabase.getDatabase().getDataUnitDao().getAllDataUnits().blockingGet().isEmpty());
    }
}
