/*
 * Builds MainActivityV2 under Robolectric with a shadow Bluetooth adapter and walks the flows a
 * user meets from launch: routing by what is saved or bonded, the battery-optimisation request and
 * its dialog, scanning and listing a band, pairing through the companion device chooser, editing
 * the profile and unbinding. The @Before method turns the adapter on, names the band's remote
 * device and accepts the EULA, and each test then calls launch for a fresh activity. Results are
 * read from the current fragment, the shadow's started activities and dialogs, the values saved in
 * DeviceDataStore and the server's records. Asynchronous steps are waited on with awaitMain before
 * any assertion depends on them.
 */
package com.alrabex.pharaon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.companion.CompanionDeviceManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.models.PharaonProfile;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.bluetooth.scan.BleScanFragment;
import app.bluetooth.scan.DeviceFragment;
import app.bluetooth.scan.PairingFragment;
import app.bluetooth.scan.ProfileEditFragment;
import app.common.core.controller.DeviceController;
import app.data.DeviceDataStore;
import app.devices.adapter.holder.DeviceViewHolder;

/** Launch routing, scanning, pairing, the profile and unbinding through MainActivityV2, as a user goes through them. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndPairingTest extends ServerTestSupport {
    BluetoothAdapter adapter;
    /**
     * The remote device for BAND, given a band name; the launch test adds a second bonded device
     * that has no name.
     */
    BluetoothDevice bandDevice;

    @Before
    public void bluetoothOn() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bandDevice = adapter.getRemoteDevice(BAND);
        shadowOf(bandDevice).setName("Mi Smart Band 5");
        acceptEula();
    }

    /**
     * setup runs create, start, resume and visible in order, so the routing done at launch has
     * already happened when this returns.
     */
    MainActivityV2 launch() {
        return Robolectric.buildActivity(MainActivityV2.class).setup().get();
    }

    @Test
    public void launchRoutesBySavedBandAndAsksForBatteryExemption() {
        // With a saved band but no bond and no GATT connection, launch shows the device screen
        // without connecting.
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        MainActivityV2 neither = launch();
        assertFalse(((DeviceFragment) neither.currentFragment).connecting);
        // The actions of this first launch are taken out of the way so the contains-checks below
        // refer to the later launches.
        startedServiceActions();

        // Launch also asks for the battery-optimisation exemption as an activity started for a
        // result.
        Intent battery = shadowOf(neither).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
        // A cancelled result brings up a dialog; its positive button asks again, and a second
        // cancel followed by the negative button finishes the activity.
        shadowOf(neither).receiveResult(battery, Activity.RESULT_CANCELED, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(neither).getNextStartedActivity().getAction());
        shadowOf(neither).receiveResult(battery, Activity.RESULT_CANCELED, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(neither.isFinishing());

        // Only bonded: connect, and the device screen says it is connecting; a backed-up token is sent again.
        pair(BAND);
        // A backed-up token exists at launch; the wait below ends once the backup is gone, and by
        // then the server holds that token for the band.
        DeviceDataStore.saveFcmTokenBackup("fcm-backup");
        // A bonded device whose name is unavailable comes before the band.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(List.of(adapter.getRemoteDevice("00:00:5E:00:53:02"), bandDevice)));
        MainActivityV2 bonded = launch();
        // Bonded but not GATT-connected: the screen's connecting flag is set and a connect action
        // is started.
        assertTrue(((DeviceFragment) bonded.currentFragment).connecting);
        assertTrue(startedServiceActions().contains(DeviceController.ACTION_CONNECT));
        awaitMain(() -> DeviceDataStore.loadFcmTokenBackup() == null);
        assertEquals("fcm-backup", server.fcmTokenOf(BAND));

        // GATT-connected while the service holds the band: fetch at once.
        PharaonApplication.getDeviceController().connect();
        runStartedServices();
        // Both the controller connect and a GATT connection in the shadow manager are present,
        // unlike the bonded-only launch above, which went to connect instead of fetching.
        shadowOf(context.getSystemService(BluetoothManager.class)).addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, bandDevice);
        MainActivityV2 connected = launch();
        assertFalse(((DeviceFragment) connected.currentFragment).connecting);
        assertTrue(startedServiceActions().contains(DeviceController.ACTION_FETCH_RECORDED_DATA));
    }

    @Test
    public void scannerListsTheBandOnceWithItsServerSecretAndATapStartsPairing() {
        MainActivityV2 activity = launch();
        BleScanFragment scanner = (BleScanFragment) activity.currentFragment;
        // The toggle starts discovery on the adapter and shows the progress bar.
        scanner.binding.toggleButton.performClick();
        assertTrue(adapter.isDiscovering());
        assertEquals(View.VISIBLE, scanner.binding.discoverProgress.getVisibility());

        Intent found = new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, bandDevice)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60);
        // The same found broadcast is sent twice with RSSI -60; the list keeps one entry, so a
        // device found again is not added twice, and the short RSSI is stored as -60.
        activity.sendBroadcast(found);
        activity.sendBroadcast(found);
        ShadowLooper.idleMainLooper();
        assertEquals(1, scanner.devices.size());
        assertEquals(-60, scanner.devices.get(0).getRssi());
        // The secret arrives from a server call made for the listed device, so it is waited for
        // rather than asserted at once.
        awaitMain(() -> "0123456789abcdef0123456789abcdef".equals(scanner.devices.get(0).getSecret()));

        RecyclerView list = scanner.binding.discoveredDevicesList;
        // A RecyclerView has no child views until it is measured and laid out; an exact 480 by 800
        // area leaves room for the first row, so its view holder exists.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        DeviceViewHolder row = (DeviceViewHolder) list.findViewHolderForAdapterPosition(0);
        // Once the secret has arrived, the row shows the thumb-up icon and the band's MAC.
        assertEquals(View.VISIBLE, row.binder.thumbUp.getVisibility());
        assertEquals(BAND, row.binder.mac.getText().toString());

        // Tapping the row opens the pairing screen and stops discovery.
        row.itemView.performClick();
        assertTrue(activity.currentFragment instanceof PairingFragment);
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void aBondedBandPassesThroughPairingToTheProfileAndAChangedWeightReachesTheServer() {
        MainActivityV2 activity = launch();
        DiscoveredDevice chosen = new DiscoveredDevice(bandDevice, -60);
        // The device is handed to the activity directly instead of being picked from a scan.
        activity.onDeviceSelected(chosen);
        ShadowLooper.idleMainLooper();
        PairingFragment pairing = (PairingFragment) activity.currentFragment;
        // Starting the pairing builds one association request for the companion device manager,
        // with a single device filter.
        pairing.getView().findViewById(R.id.start_pairing).performClick();
        assertTrue(pairing.pairingInProgress);
        CompanionDeviceManager companion = context.getSystemService(CompanionDeviceManager.class);
        assertEquals(1, shadowOf(companion).getLastAssociationRequest().getDeviceFilters().size());

        // The user picks the band in the chooser; it bonds, and the system reports the bond.
        shadowOf(bandDevice).setCreatedBond(true);
        // setCreatedBond(true) lets the bond request on the shadow device report success; the
        // chooser result is then fed to the fragment by hand, with the band in EXTRA_DEVICE.
        pairing.onActivityResult(12, Activity.RESULT_OK, new Intent().putExtra(CompanionDeviceManager.EXTRA_DEVICE, bandDevice));
        shadowOf(bandDevice).setBondState(BluetoothDevice.BOND_BONDED);
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, bandDevice)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
        // The bonded broadcast leads to pairing on the server and to saving the discovered device,
        // both asynchronous; running the started services then lets a first sync end with
        // syncStatus back at 0.
        awaitMain(() -> server.isPaired(BAND));
        awaitMain(() -> DeviceDataStore.loadDiscoveredDevice(context) != null);
        runStartedServices();
        awaitMain(() -> RetrofitCommonCalls.syncStatus == 0);
        // The main looper is advanced by three seconds so that work posted with a delay runs
        // before the current fragment is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(BluetoothDevice.BOND_BONDED, bandDevice.getBondState());

        ProfileEditFragment profile = (ProfileEditFragment) activity.currentFragment;
        // fromPairing is set when the profile screen is reached from pairing, and continuing from
        // it then leads to the device screen.
        assertTrue(profile.fromPairing);
        profile.binding.weightEditor.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The picker's NumberPickers are found by walking its views; the first wheel holds the
        // whole part and the second the tenths, so 72 and 5 give "72.5".
        collectWheels(picker.getWindow().getDecorView(), wheels);
        wheels.get(0).setValue(72);
        wheels.get(1).setValue(5);
        // button1 is the dialog's positive button.
        picker.findViewById(android.R.id.button1).performClick();
        assertEquals("72.5", profile.binding.weightEditor.getText().toString());

        // Continuing sends the changed weight to the server, saves it locally and then shows the
        // device screen, which the wait polls for.
        profile.binding.continueButton.performClick();
        awaitMain(() -> activity.currentFragment instanceof DeviceFragment);
        assertTrue(server.profileOf(BAND).contains("72.5"));
        assertEquals(72.5, DeviceDataStore.loadProfile(context).getWeight(), 0.001);
    }

    /**
     * Depth-first walk that adds every NumberPicker under view in child order; a NumberPicker's
     * own children are not searched, and views of other kinds are ignored.
     */
    static void collectWheels(View view, List<NumberPicker> wheels) {
        if (view instanceof NumberPicker) wheels.add((NumberPicker) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectWheels(((ViewGroup) view).getChildAt(i), wheels);
        }
    }

    @Test
    public void unchangedProfileSkipsTheServerAndGoesBackAndALateAnswerIsStillStored() {
        pair(BAND);
        PharaonProfile saved = new PharaonProfile();
        saved.setWeight(80);
        // Weight 80 is shown as "80.0" and height 115 as "1.15".
        saved.setHeight(115);
        DeviceDataStore.saveProfile(context, saved);
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        MainActivityV2 activity = launch();
        // The profile screen is opened on top of the device screen rather than from pairing, so
        // continuing pops back to it.
        activity.showDeviceDetails(false);
        ShadowLooper.idleMainLooper();
        ProfileEditFragment profile = (ProfileEditFragment) activity.currentFragment;
        assertEquals("80.0", profile.binding.weightEditor.getText().toString());
        assertEquals("1.15", profile.binding.heightEditor.getText().toString());
        // With unchanged values, continuing makes no server call, so the server has no profile for
        // the band, and the back stack is empty again.
        profile.binding.continueButton.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(server.profileOf(BAND));
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());

        // A changed profile whose answer comes after the user went back is stored, and nothing fails.
        List<Throwable> errors = new ArrayList<>();
        // RxJava errors that cannot be delivered go to this list instead of the default handler,
        // so an error raised after the screen is gone would show up in the check below.
        RxJavaPlugins.setErrorHandler(errors::add);
        activity.showDeviceDetails(false);
        ShadowLooper.idleMainLooper();
        profile = (ProfileEditFragment) activity.currentFragment;
        // Changing the weight to 81.0 makes continue call the server; pressing back before the
        // looper runs means the answer comes after the screen was left, and it is still saved.
        profile.binding.weightEditor.setText("81.0");
        profile.binding.continueButton.performClick();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(), errors);
        assertEquals(81, DeviceDataStore.loadProfile(context).getWeight(), 0.001);
    }

    @Test
    public void unbindWipesTheBandAndItsDialogButtonsExitOrOpenBluetoothSettings() {
        DeviceDataStore.saveDiscoveredDevice(context, band(BAND));
        DeviceDataStore.saveFcmToken(context, "fcm-1");
        DeviceDataStore.storeLastSyncTime(5000L);
        MainActivityV2 activity = launch();
        // Cleared so that the settings activity checked below is the next started one, not the
        // battery request from launch.
        shadowOf(activity).clearNextStartedActivities();
        // A delayed sync is scheduled first, so the unbind can be seen clearing its alarm intent.
        RetrofitCommonCalls.delayedSyncV2(600);
        // With true, the wipe runs before the dialog: the saved band, profile, alarm intent and
        // last sync time are cleared and all service work is stopped.
        activity.showUnboundDialog(true);
        ShadowLooper.idleMainLooper();
        assertNull(DeviceDataStore.loadDiscoveredDevice(context));
        assertNull(DeviceDataStore.loadProfile(context));
        assertNull(RetrofitCommonCalls.alarmIntent);
        assertEquals(0L, DeviceDataStore.loadLastSyncTime());
        assertTrue(startedServiceActions().contains(DeviceController.ACTION_STOP_ALL));

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button opens the Bluetooth settings and finishes the activity; after
        // showUnboundDialog(false) on a new launch, the positive button leaves the activity
        // running.
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());

        MainActivityV2 again = launch();
        again.showUnboundDialog(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(again.isFinishing());
    }
}
