/*
 * Drives the app's single-activity flow once the user accepts the EULA. onAccepted restores the
 * saved device, looking for it first among GATT-connected devices and then among bonded ones. It
 * then picks the starting fragment, asks the shared DeviceController to connect or fetch data, and
 * stores the Firebase messaging token. Every screen change goes through showFragment, which
 * records currentFragment; the Bluetooth receiver uses that field to pass scan results only to
 * BleScanFragment and bond progress only to PairingFragment. The receiver is registered in
 * onResume and removed in onPause, so it handles events only while the activity is in the
 * foreground.
 */
package com.alrabex.pharaon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.os.Parcelable;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.model.RecordedDataTypes;
import com.alrabex.pharaon.gadget.util.AndroidUtils;
import com.alrabex.pharaon.gadget.util.DeviceHelper;
import com.alrabex.pharaon.gadget.util.GB;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;

import app.core.AppUtils;
import app.core.BaseActivity;
import app.core.EulaCallback;
import app.core.EulaDialog;
import app.ui.binding.ActivityMainV2Binding;
import app.common.core.controller.DeviceController;
import app.data.DeviceDataStore;
import app.bluetooth.scan.BleScanFragment;
import app.bluetooth.scan.ConnectedFragment;
import app.bluetooth.scan.DeviceFragment;
import app.bluetooth.scan.PairingFragment;
import app.bluetooth.scan.ProfileEditFragment;
import app.common.core.logging.ErrorLogger;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Ana aktivite sınıfı. Bu Sınıf yönetici olarak görev yapar,Diğerleri ise direkten yönetilen
 * dialog gibi parçalardandır.
 * */
public class MainActivityV2 extends BaseActivity implements EulaCallback {

    /**
     * Obtained in onAccepted and used there to list GATT-connected devices.
     */
    public BluetoothManager bluetoothManager;
    /**
     * Wrapper built from selectedDevice once it has a Bluetooth device, and rebuilt when a bond
     * completes.
     */
    public GBDevice gbDevice;
    /**
     * Device the activity works with: loaded from storage in onAccepted or set by
     * onDeviceSelected. The bond receiver ignores events for any other address.
     */
    public DiscoveredDevice selectedDevice;
    /**
     * Fragment most recently passed to showFragment; the receiver checks its type before
     * forwarding events.
     */
    public Fragment currentFragment;
    public ActivityMainV2Binding binding;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflated before super.onCreate, so binding is already set while the base class's
        // onCreate runs.
        binding = ActivityMainV2Binding.inflate(getLayoutInflater());
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());

        // The activity is its own EulaCallback: device setup happens only in onAccepted, and
        // onRejected closes the activity.
        EulaDialog.showIfNeeded(this,this);
    }


    /**
     * Chooses the first screen from stored state. With no saved device it disconnects the
     * controller and opens the scanner. Otherwise it resolves the saved MAC address to a
     * BluetoothDevice, connects or fetches data, and retries a failed FCM token upload. The
     * battery exemption request and the FCM token fetch run after every branch.
     */
    @Override
    public void onAccepted() {

        //Bluetooth adaptörünü çek
        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        //Daha önce kaydedilmiş cihaz varsa çek
        selectedDevice = DeviceDataStore.loadDiscoveredDevice(this);
        //Aygıt hafızayada yoksa tarama aygıtına yönlendir
        if(selectedDevice == null){

            //*BLE tarayıcısını aç*//
            PharaonApplication.getDeviceController().disconnect();
            // Clearing the back stack makes the scanner the root screen.
            showFragment(BleScanFragment.newInstance(),true);

        }//Aygıt daha önce kaydedilmiş
        else {

            ErrorLogger.log(selectedDevice.getMacAddress());

            // True only when the saved address is in the GATT-connected list; it decides both the
            // fragment argument and whether to connect or fetch.
            boolean connected = false;

            //Daha önce kaydedilmiş aygıt şuan bağlı mı kontrol ettik
            List<BluetoothDevice> connectedDevices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
            System.out.println("Searching -> " + selectedDevice.getMacAddress());

            if(connectedDevices.size() > 0){
                for (BluetoothDevice dev : connectedDevices){
                    System.out.println("Connected Device: " + dev.getAddress());
                    // Exact, case-sensitive string match; the bonded-list check below ignores
                    // case.
                    if(dev.getAddress().compareTo(selectedDevice.getMacAddress()) == 0){
                        selectedDevice.setDevice(dev);
                        connected = true;
                        System.out.println("Founded -> Connected Device: " + dev.getAddress());
                        break;
                    }
                }
            }

            // The bonded list is searched only when no connected device matched. A bonded match
            // sets the device but leaves connected false.
            if(!connected){
                final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                final Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
                for (BluetoothDevice dev : bondedDevices){
                    if(dev.getAddress().compareToIgnoreCase(selectedDevice.getMacAddress()) == 0){
                        selectedDevice.setDevice(dev);
                        System.out.println("Founded -> Bonded Device: " + dev.getAddress());
                        break;
                    }
                }
            }

            // Three outcomes. A connected device gives DeviceFragment(false) plus a fetch or
            // connect. A bonded-only device gives disconnect, connect and DeviceFragment(true). A
            // device found in neither list gives DeviceFragment(false) with no connection attempt.
            if(selectedDevice.getDevice() != null) {

                gbDevice = new GBDevice(selectedDevice);
                if(connected){
                    System.out.println("TENGO UN DISPOSITIVO EN MEMORIA Y ESTA CONECTADO: "+selectedDevice.getMacAddress());
                    showFragment(DeviceFragment.newInstance(false),true);
                    GBDevice currentDevice = PharaonDeviceCommunicationService.currentDevice;
                    // The service's static current device tells whether a live link exists: if it
                    // does, activity data is fetched, otherwise gbDevice is connected.
                    if(currentDevice !=null && currentDevice.isConnected()) {
                        //Already connected: fetch activity data
                        PharaonApplication.getDeviceController().onFetchRecordedData(RecordedDataTypes.TYPE_ACTIVITY);
                    }else
                        //Not connected yet: connect
                        PharaonApplication.getDeviceController().connect(gbDevice,false);
                }
                else{
                    System.out.println("TENGO UN DISPOSITIVO EN MEMORIA PERO NO ESTA CONECTADO: "+selectedDevice.getMacAddress());
                    // Any existing controller connection is dropped before connecting to the
                    // bonded device.
                    PharaonApplication.getDeviceController().disconnect();
                    PharaonApplication.getDeviceController().connect(gbDevice,false);
                    showFragment(DeviceFragment.newInstance(true), true);
                }

                //FCM Kaydetmeyi deneyelim
                String fcmTokenFailed = DeviceDataStore.loadFcmTokenBackup();
                // A token held in the backup slot is sent again with the device MAC address.
                // Success empties the slot; an error leaves it in place for the next launch.
                if(fcmTokenFailed != null) {
                    RetrofitCommonCalls.setFCMToken(getApplication(), selectedDevice.getMacAddress(), fcmTokenFailed, new RetrofitCommonCalls.CommonCallListener() {
                        @Override
                        public void onSuccess(Object data) {
                            DeviceDataStore.saveFcmTokenBackup(null);
                        }

                        @Override
                        public boolean onError(Throwable throwable) {
                            throwable.printStackTrace();
                            return true;
                        }
                    });
                }
            }
            else{
                System.out.println("TENGO UN DISPOSITIVO EN MEMORIA PERO NO ESTA NI EMPAREJADO NI CONECTADO: "+selectedDevice.getMacAddress());
                showFragment(DeviceFragment.newInstance(false),true);
            }

        }

        // Runs after either branch, including when the scanner is shown.
        requestBatteryOptimizationExemption();

        /**  FirebaseCloud Messaging üretilen kimlik aygıtı kayıt et **/
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // A failed token fetch is only logged; a received token is stored locally
                        // through DeviceDataStore.
                        if (!task.isSuccessful()) {
                            Log.w(MainActivityV2.class.toString(), "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d(MainActivityV2.class.toString(), "FCM token received");
                        DeviceDataStore.saveFcmToken(MainActivityV2.this,token);
                    }
                });

    }

    @Override
    public void onRejected() {
    // Declining the EULA ends the activity without touching any device state.
    finish();
    }

    /**
     * Asks the system to exempt the app from battery optimisation, but only when it is not already
     * exempt. Request code 12 ties the result to onActivityResult.
     */
    public void requestBatteryOptimizationExemption() {
        Intent powerSaverIntent = new Intent();
        String packageName = getPackageName();
        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

        if (!pm.isIgnoringBatteryOptimizations(packageName)) {

            powerSaverIntent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            powerSaverIntent.setData(Uri.parse("package:" + packageName));
            startActivityForResult(powerSaverIntent, 12);
        }
    }

    /**
     * For request 12, only RESULT_CANCELED is handled, with a dialog that cannot be cancelled. OK
     * opens the exemption screen again and falls back to the applications settings list if no
     * activity handles it; Cancel finishes the activity. Any other result, including success, does
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //Battery request
        if (requestCode == 12) {
            //If activity not going to directed,Go directed it beyond the app information.
            if(resultCode == Activity.RESULT_CANCELED){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.error);
                builder.setCancelable(false);
                builder.setMessage(R.string.battery_optimization_error);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Go Directly,
                        dialog.dismiss();
                        try {
                            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            //If settings screen can not be directed,Directed to Applications Settings,
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            startActivity(intent);
                        }


                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       dialog.dismiss();
                       finish();
                    }
                });


                builder.show();
            }
        }
    }

    //******** Device selected: start pairing *******//
    public void onDeviceSelected(DiscoveredDevice device) {
        // Saves the chosen device, which the bond receiver then matches by address, and makes the
        // pairing screen the new root.
        this.selectedDevice = device;
        showFragment(PairingFragment.newInstance(),true);
    }


    public DiscoveredDevice getDiscoveredDevice(){
        return selectedDevice;
    }

    /**
     * Pushes the stored sync interval to the controller before showing the device screen as the
     * new root.
     */
    public void reconnectToDevice(){

        PharaonApplication.getDeviceController().setSyncSeconds(DeviceDataStore.loadSyncSeconds());

        DeviceFragment fragment = DeviceFragment.newInstance(false);
        showFragment(fragment,true);
    }

    /**
     * firstRun is passed both to the fragment and as clearBackStack. On first run the profile
     * editor becomes the root; otherwise it is stacked, so back returns to the previous screen.
     * selectedDevice must be set.
     */
    public void showDeviceDetails(boolean firstRun){
        Fragment fragmentCandidate = ProfileEditFragment.newInstance(selectedDevice.getMacAddress(),firstRun);
        showFragment(fragmentCandidate,firstRun);
    }

    public void showConnectedFragment(){

        // Added to the back stack rather than replacing it.
        Fragment fragmentCandidate = ConnectedFragment.newInstance(false);
        showFragment(fragmentCandidate,false);
    }

    /**
     * Stored device data is wiped before the dialog appears, so it is gone whichever button is
     * chosen. Both buttons dismiss the dialog, and the Bluetooth settings button also opens system
     * settings. When exit is true, the activity finishes after either choice.
     */
    public void showUnboundDialog(boolean exit){
        clearDeviceData();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.information);
        builder.setCancelable(false);
        builder.setMessage(R.string.unbound_info_text);
        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(exit)
                    finish();
            }
        });
        builder.setNegativeButton(R.string.bt_settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                AppUtils.openBluetoothSettings(MainActivityV2.this);
                if(exit)
                    finish();
            }
        });

        builder.show();
    }
    public void clearDeviceData(){
        // Alarms and controller work are stopped first. Then the FCM token, last sync time (reset
        // to 0), discovered device, device and profile are cleared, and all stored data is
        // deleted.
        RetrofitCommonCalls.cancelAlarms();
        PharaonApplication.getDeviceController().stopAll(true);

        DeviceDataStore.saveFcmToken(this,null);
        DeviceDataStore.storeLastSyncTime(0);
        DeviceDataStore.saveDiscoveredDevice(this,null);
        DeviceDataStore.saveDevice(this,null);
        DeviceDataStore.saveProfile(this,null);
        DeviceDataStore.deleteAllData();
    }


    /**
     * currentFragment is set before any transaction, so the receiver sees the new screen at once.
     * With clearBackStack, each attached fragment is removed in its own transaction and
     * popBackStack is called once per back stack entry (three entries give three pops). The new
     * fragment then replaces the content, tagged with its class name. Without clearBackStack, the
     * replacement is added to the back stack under that tag, so back restores the previous
     * fragment.
     */
    public final void showFragment(Fragment fragment, boolean clearBackStack){

        currentFragment = fragment;
        if(clearBackStack){
            for (Fragment f : getSupportFragmentManager().getFragments()){
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.remove(f);
                transaction.commit();
            }
            FragmentManager fragmentManager = getSupportFragmentManager();
            // popBackStack only queues the pop, so the entry count does not drop while this loop
            // runs. The loop therefore pops once per entry present at the start.
            for (int j =0 ;j< fragmentManager.getBackStackEntryCount() ;j++){
                fragmentManager.popBackStack();
            }

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, fragment.getClass().toString());
            transaction.commit();

        }else{

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content, fragment, fragment.getClass().toString());
            transaction.addToBackStack(fragment.getClass().toString());
            transaction.commit();
        }


    }


    //******* Bluetooth receiver registration *******//
    @Override
    public void onPause() {
        // Pairs with onResume: the receiver is unregistered here, so scan, UUID and bond
        // broadcasts sent while paused are not handled.
        super.onPause();
        unregisterBluetoothReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBluetoothReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void unregisterBluetoothReceiver(){
        AndroidUtils.safeUnregisterBroadcastReceiver(this, bluetoothReceiver);
    }

    /**
     * Six actions are registered. Only found, UUID and bond events lead to work; discovery start,
     * discovery finish and adapter state are just logged.
     */
    public void registerBluetoothReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Dispatches on the broadcast action. Each forward to a fragment is guarded by an instanceof
     * check on currentFragment, so events for a screen that is not showing are dropped.
     */
    public final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    System.out.println("ACTION_DISCOVERY_STARTED");
                    break;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    System.out.println("ACTION_DISCOVERY_FINISHED");
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // The extra is only logged.
                    GBDevice dev = intent.getParcelableExtra("device");
                    System.out.println("ACTION_STATE_CHANGED -> " + dev);
                    break;
                case BluetoothDevice.ACTION_FOUND:

                    BluetoothDevice foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    System.out.println("ACTION_FOUND -> " + foundDevice);
                    // RSSI arrives as a short, defaulting to Short.MIN_VALUE, and then serves as
                    // the fallback for getIntExtra. So this short value is what reaches the
                    // fragment when no int extra is found.
                    int rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);

                    // Found devices reach the scanner only while it is the current fragment.
                    if(currentFragment instanceof BleScanFragment){
                        ((BleScanFragment)currentFragment).onDeviceFoundWithoutServices(foundDevice,intent.getIntExtra(BluetoothDevice.EXTRA_RSSI, rssi));
                    }
                    break;
                case BluetoothDevice.ACTION_UUID:
                    try {

                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Defaults to 0 here, unlike the ACTION_FOUND branch.
                        short uuidRssi=intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,(short)0);
                        Parcelable[] uuidExtra = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
                        // The converted array is what goes to the scanner; the raw array is only
                        // logged below.
                        ParcelUuid[] uuidCandidates = AndroidUtils.toParcelUuids(uuidExtra);
                        System.out.println("ACTION_UUID - > " + device);
                        // A null UUID array throws on length and, like any other exception in this
                        // branch, is caught and logged instead of escaping the receiver.
                        for (int i = 0; i < uuidExtra.length; i++) {
                            System.out.println("---- > " + uuidExtra[i].toString());
                        }

                        if(currentFragment instanceof BleScanFragment){
                            ((BleScanFragment)currentFragment).processScanResult(device,uuidRssi,uuidCandidates);
                        }


                    } catch (Exception ex) {
                        ex.printStackTrace();
                        ErrorLogger.logException(ex);
                    }
                    break;
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    System.out.println("ACTION_BOND_STATE_CHANGED");

                    final BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                    // Only bond changes of the selected device go on.
                    if(bondDevice!=null && selectedDevice!=null && bondDevice.getAddress().equalsIgnoreCase(selectedDevice.getMacAddress())) {
                        // A missing extra counts as BOND_NONE, so it takes the delayed reconnect
                        // path below.
                        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                        System.out.println(String.format(Locale.ENGLISH, "Bond state: %d", bondState));
                        switch (bondState) {
                            case BluetoothDevice.BOND_BONDING:
                                System.out.println("MainActivityV2: BluetoothDevice.BOND_BONDING");

                                if(currentFragment instanceof PairingFragment){
                                    PairingFragment pairingFragment = (PairingFragment) currentFragment;
                                    // Bonding progress is shown only on the pairing screen.
                                    pairingFragment.showStatus(R.string.trying_to_pair);
                                }
                                break;
                            case BluetoothDevice.BOND_BONDED:
                                System.out.println("MainActivityV2: BluetoothDevice.BOND_BONDED");

                                // gbDevice is rebuilt from selectedDevice before the pairing
                                // screen hears that bonding finished.
                                gbDevice = new GBDevice(selectedDevice);
                                if(currentFragment instanceof PairingFragment){
                                    PairingFragment pairingFragment = (PairingFragment) currentFragment;
                                    pairingFragment.onBondingComplete(true);
                                }

                                break;
                            case BluetoothDevice.BOND_NONE:
                                System.out.println("MainActivityV2: BluetoothDevice.BOND_NONE");

                                // After 1.5 seconds on the main looper, the controller is
                                // disconnected and a supported GBDevice is built from the selected
                                // device. It connects when the device type is recognised and
                                // otherwise shows an error toast. This runs whatever fragment is
                                // showing.
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        final DeviceController controller = PharaonApplication.getDeviceController();
                                        controller.disconnect();

                                        GBDevice candidate = DeviceHelper.getInstance().toSupportedDevice(getDiscoveredDevice());
                                        if (candidate != null) {
                                            System.out.println("MainActivityV2: trying to connect");
                                            controller.connect(candidate,true);
                                        } else {
                                            GB.toast("Unable to connect, can't recognize the device type", Toast.LENGTH_LONG, GB.ERROR);
                                        }
                                    }
                                }, 1500);

                                break;
                        }
                    }



                    break;
            }
        }
    };

}
