/*
 * Takes one discovered Bluetooth device from the hosting activity through companion-device
 * association, bonding, server registration and a first sync, updating the status view at each
 * stage. A click on the pairing button calls startPairing, which asks CompanionDeviceManager for
 * an association limited to that device's MAC address. The chooser result comes back in
 * onActivityResult, which starts bonding or hands the outcome to onBondingComplete. On success,
 * onBondingComplete sends the address and FCM token to the server and reconnects the device
 * controller. syncReceiver then follows device-changed and sync-status broadcasts, and shows
 * device details 2500 ms after the first sync status. The flags pairingInProgress,
 * receiversRegistered, connected and syncDone hold the shared state.
 */
package app.bluetooth.scan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.companion.AssociationRequest;
import android.companion.BluetoothDeviceFilter;
import android.companion.CompanionDeviceManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrabex.pharaon.MainActivityV2;
import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.R;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.util.AndroidUtils;
import com.alrabex.pharaon.gadget.util.BondingInterface;
import com.alrabex.pharaon.gadget.util.GB;
import com.alrabex.pharaon.gadget.util.Prefs;
import com.alrabex.pharaon.models.DiscoveredDevice;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;

import app.common.core.logging.ErrorLogger;
import app.core.util.PairingUtils;
import app.data.DeviceDataStore;
import app.ui.binding.FragmentPairingBinding;

import java.util.Objects;

public class PairingFragment extends Fragment implements BondingInterface {
  private static final String logTag = PairingFragment.class.toString();
  /**
   * Set from the hosting activity in onCreateView; every pairing step reads its name, MAC address
   * or BluetoothDevice from here, so the pairing methods rely on the view having been created
   * first.
   */
  public DiscoveredDevice device;
  private FragmentPairingBinding binding;
  /**
   * Guards startPairing and stopPairing against repeats, and makes onBondingComplete drop results
   * that arrive once pairing has been stopped.
   */
  public boolean pairingInProgress;
  public final BroadcastReceiver localReceiver = PairingUtils.createLocalReceiver(this);
  /**
   * Makes registerBroadcastReceivers and unregisterBroadcastReceivers no-ops when called twice in
   * a row.
   */
  public boolean receiversRegistered;
  /**
   * Both are set only by syncReceiver and never reset: connected limits the "syncing" text to the
   * first connected-and-initialized broadcast, and syncDone makes later sync-status broadcasts be
   * ignored.
   */
  public boolean connected;
  public boolean syncDone;
  public PairingFragment() {
    super();
    PairingUtils.attach(this);
    receiversRegistered = false;
    connected = false;
    syncDone = false;
  }

  /**
   * The arguments bundle stays empty; the device comes from the activity, not from arguments.
   */
  public static PairingFragment newInstance() {
    PairingFragment fragment = new PairingFragment();
    Bundle args = new Bundle();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    binding = FragmentPairingBinding.inflate(getLayoutInflater(), container, false);
    // The cast assumes the host is MainActivityV2; any other host throws ClassCastException here.
    device = ((MainActivityV2)  getActivity()).getDiscoveredDevice();
    // Stays hidden until the server accepts the pairing info in onBondingComplete.
    binding.continueButton.setVisibility(View.GONE);

    binding.startPairing.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // One button toggles both ways, because startPairing relabels it; stopping also unpairs
        // the device through stopPairing.
        if(pairingInProgress) {
          stopPairing();
          binding.status.setText(R.string.unpaired);
        } else {
          startPairing();
        }
      }
    });

    binding.deleteDevice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((MainActivityV2)  getActivity()).showUnboundDialog(true);
      }
    });

    binding.continueButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Receivers are released first so sync broadcasts stop updating this fragment's views
        // after navigation.
        unregisterBroadcastReceivers();
        ((MainActivityV2)  getActivity()).showDeviceDetails(true);
      }
    });

    return binding.getRoot();
  }

  public void showStatus(int statusId)  {
    binding.status.setText(statusId);
  }

  private void startPairing() {
    if (!pairingInProgress) {
      pairingInProgress = true;
      binding.status.setText(getContext().getString(R.string.pairing_with, device.getName()));
      binding.pairingProgress.setVisibility(View.VISIBLE);
      binding.continueButton.setVisibility(View.GONE);
      // After the relabel, the next click of this button reaches stopPairing.
      binding.startPairing.setButtonText(R.string.stop_pairing);
      Toast.makeText(getContext(), getString(R.string.pairing_with, device.getName()), Toast.LENGTH_SHORT).show();
      requestAssociation();
    }
  }

  private void requestAssociation(){
    // The MAC filter plus setSingleDevice(true) make the system chooser offer only this one
    // device.
    BluetoothDeviceFilter deviceFilter = new BluetoothDeviceFilter.Builder().setAddress(device.getMacAddress()).build();
    AssociationRequest pairingRequest = new AssociationRequest.Builder()
            .addDeviceFilter(deviceFilter)
            .setSingleDevice(true).build();

    CompanionDeviceManager deviceManager = (CompanionDeviceManager) getContext().getSystemService(Context.COMPANION_DEVICE_SERVICE);
    // A failure goes through onBondingComplete(false), which resets the UI only while
    // pairingInProgress is still true.
    deviceManager.associate(pairingRequest, new CompanionDeviceManager.Callback() {
      @Override
      public void onFailure(CharSequence error) {
        System.out.println("CompanionDeviceManager.Callback.onFailure: "+error);
        onBondingComplete(false);
      }

      @Override
      public void onDeviceFound(IntentSender chooserLauncher) {
        try {
          // Request code 12 must match the check in onActivityResult, or the chooser result is
          // ignored.
          startIntentSenderForResult(chooserLauncher, 12, null,
                  0, 0, 0, null);
        } catch (IntentSender.SendIntentException e) {
          Log.e(logTag, e.toString());
          ErrorLogger.log(e);
        }
      }
    },null);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled chooser or any other request code changes nothing, so the UI stays in the
    // pairing state until the user stops it.
    if (requestCode == 12 && resultCode == Activity.RESULT_OK) {
      BluetoothDevice deviceToPair = data.getParcelableExtra(CompanionDeviceManager.EXTRA_DEVICE);
      if(deviceToPair != null) {
        // The chosen device must have the same address as the discovered one; any other device
        // counts as a failed pairing.
        if(device.getDevice().getAddress().equals(deviceToPair.getAddress())) {
          if(deviceToPair.getBondState() != BluetoothDevice.BOND_BONDED) {
            System.out.println("DEVICE NOT BONDED (make bound): " + deviceToPair.getBondState());
            // This path does not call onBondingComplete itself. If createBond returns false, only
            // the error toast is shown and pairingInProgress stays true.
            if (device.getDevice().createBond()) {
              // bonding continues asynchronously
              Log.i(logTag, "Bonding in progress...");
            } else {
              GB.toast(getContext(), getContext().getString(R.string.discovery_bonding_failed_immediately, device.getName()), Toast.LENGTH_SHORT, GB.ERROR);
            }
          } else {
            System.out.println("DEVICE BONDED: " + deviceToPair.getBondState());
            // A device that is already bonded skips createBond and goes straight to success.
            onBondingComplete(true);
          }
        }
        else {
          System.out.println("DEVICE NOT BONDED: " + deviceToPair.getBondState());
          onBondingComplete(false);
        }
      }
    }
  }
  /**
   * onBondingComplete also calls this at its start, so the unpair call runs on the success and
   * failure paths alike.
   */
  private void stopPairing() {
    if (pairingInProgress) {
      binding.pairingProgress.setVisibility(View.INVISIBLE);
      binding.startPairing.setButtonText(R.string.start_pairing);
      pairingInProgress = false;
      PairingUtils.unpairDevice(device.getDevice());
    }
  }

  @Override
  public void onBondingComplete(boolean success) {
    Log.d(logTag, "pairingFinished: " + success);
    System.out.println("pairingFinished: " + success);
    // Only the first result after startPairing takes effect, because the stopPairing call below
    // clears the flag.
    if (!pairingInProgress) {
      return;
    }
    stopPairing();

    if (success) {
      String deviceAddress = device.getMacAddress();
      BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      BluetoothDevice remoteDevice = bluetoothAdapter.getRemoteDevice(deviceAddress);
      if (remoteDevice != null) {
        int bondState = remoteDevice.getBondState();
        // The address is stored only when the adapter reports BOND_NONE or BOND_BONDED;
        // BOND_BONDING skips the preference write.
        if (bondState == BluetoothDevice.BOND_NONE || bondState == BluetoothDevice.BOND_BONDED) {
          Prefs prefs = PharaonApplication.getPrefs();
          prefs.getPreferences().edit().putString("development_miaddr", deviceAddress).apply();
        }
      }

      Toast.makeText(getContext(), R.string.succesfull_pairing, Toast.LENGTH_SHORT).show();
      // The UI moves on only inside the server callback, so a slow request leaves the status on
      // the success toast state until it answers.
      String fcmToken = DeviceDataStore.loadFcmToken(getContext());
      RetrofitCommonCalls.setPairingInfo(getContext(), remoteDevice.getAddress(), fcmToken, new RetrofitCommonCalls.CommonCallListener() {
        @Override
        public void onSuccess(Object response) {
          binding.status.setText(R.string.connecting);
          // Pairing and delete are hidden and continue is shown with its progress indicator;
          // syncReceiver then drives the status text from device broadcasts.
          binding.startPairing.setVisibility(View.GONE);
          binding.deleteDevice.setVisibility(View.GONE);
          binding.continueButton.setVisibility(View.VISIBLE);
          binding.continueButton.setProgress(true);
          DeviceDataStore.saveDiscoveredDevice(getContext(), device);

          // Disconnecting first makes the controller's next connection target the newly paired
          // device.
          PharaonApplication.getDeviceController().disconnect();
          PharaonApplication.getDeviceController().connect(new GBDevice(device), true);
        }

        @Override
        public boolean onError(Throwable error) {
          // Restores the pair and delete buttons so the user can retry after a server error.
          binding.startPairing.setVisibility(View.VISIBLE);
          binding.deleteDevice.setVisibility(View.VISIBLE);
          binding.continueButton.setVisibility(View.GONE);
          binding.continueButton.setProgress(false);
          binding.status.setText(R.string.pairing_error);
          Toast.makeText(getContext(), "Error al enviar los datos al servidor", Toast.LENGTH_SHORT).show();
          return false;
        }
      });
    }
    else {
      binding.status.setText(R.string.pairing_error);
      Toast.makeText(getContext(), "No se pudo emparejar", Toast.LENGTH_SHORT).show();
      // Clears the stored discovered device by saving null, so a failed pairing leaves no saved
      // device.
      DeviceDataStore.saveDiscoveredDevice(getContext(), null);
    }
  }
  @Override
  public BluetoothDevice getCurrentTarget() {
    return device.getDevice();
  }

  @Override
  public void unregisterBroadcastReceivers() {
    // Both receivers go through safeUnregisterBroadcastReceiver on the local broadcast manager,
    // where they were registered.
    if (receiversRegistered) {
      if (localReceiver != null) {
        AndroidUtils.safeUnregisterBroadcastReceiver(LocalBroadcastManager.getInstance(getContext()), localReceiver);
      }
      if (syncReceiver != null) {
        AndroidUtils.safeUnregisterBroadcastReceiver(LocalBroadcastManager.getInstance(getContext()), syncReceiver);
      }
      System.out.println("PairingFrag: unregister");
      receiversRegistered = false;
    }
  }

  @Override
  public void registerBroadcastReceivers() {
    if (!receiversRegistered) {
      // localReceiver hears only device_changed, while syncReceiver below hears device_changed,
      // new_data and sync_status.
      LocalBroadcastManager.getInstance(getContext()).registerReceiver(localReceiver, new IntentFilter("com.alrabex.pharaon.gbdevice.action.device_changed"));
      getContext().registerReceiver(null, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
      IntentFilter syncIntents = new IntentFilter();
      syncIntents.addAction("com.alrabex.pharaon.gbdevice.action.device_changed");
      syncIntents.addAction("com.alrabex.pharaon.pharaonapplication.action.new_data");
      syncIntents.addAction("com.alrabex.pharaon.pharaonapplication.action.sync_status");
      LocalBroadcastManager.getInstance(getContext()).registerReceiver(syncReceiver, syncIntents);
      receiversRegistered = true;
      System.out.println("PairingFrag: unregister");
    }
  }
  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Registering on attach, before the view exists, lets broadcasts during the whole pairing flow
    // reach this fragment.
    registerBroadcastReceivers();
  }
  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterBroadcastReceivers();
    // When pairing is still in progress, leaving the fragment unpairs the device through
    // stopPairing.
    stopPairing();
  }

  public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // An intent without an action throws NullPointerException here instead of falling through to
      // default.
      switch (Objects.requireNonNull(intent.getAction())) {
        case "com.alrabex.pharaon.gbdevice.action.device_changed":
          System.out.println("PairingFragment: GBDevice.ACTION_DEVICE_CHANGED");
          GBDevice device = intent.getParcelableExtra("device");
          // Text changes only for a connected and initialized device. The first such broadcast
          // shows "syncing", and any later one after sync shows "completed".
          if (device.isConnected() && device.isInitialized()) {
            if (!connected) {
              connected = true;
              System.out.println("Dispositivo CONECTADO");
              binding.status.setText(R.string.syncing);
              binding.hint.setVisibility(View.VISIBLE);
            }
            if (syncDone) {
              binding.status.setText(R.string.completed);
              binding.hint.setVisibility(View.GONE);
            }
          }
          break;
        case "com.alrabex.pharaon.pharaonapplication.action.new_data":
          // new_data is received but has no effect on this screen.
          break;
        case "com.alrabex.pharaon.pharaonapplication.action.sync_status":
          // Only the first sync_status broadcast is handled; syncDone is set below, before the
          // delayed finish is posted.
          if (syncDone) {
            break;
          }
          System.out.println("PairingFragment: PharaonApplication.ACTION_SYNC_STATUS");
          int status = intent.getIntExtra("status", -1);
          System.out.println("status: " + status);
          PharaonApplication.getDeviceController().onPharaonSamplesSupport(true);
          binding.status.setText(R.string.starting_service);
          binding.hint.setText(R.string.almost_finish);
          syncDone = true;

          // After 2500 ms on the main thread the fragment shows "completed", stops pairing,
          // releases receivers and opens device details. The getActivity null check covers the
          // fragment being detached during the delay.
          Handler mainHandler = new Handler(Looper.getMainLooper());
          mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              binding.status.setText(R.string.completed);
              binding.hint.setVisibility(View.GONE);
              stopPairing();
              unregisterBroadcastReceivers();
              if(getActivity() != null) {
                ((MainActivityV2)  getActivity()).showDeviceDetails(true);
              }
            }
          }, 2500);
          break;
        default:
          break;
      }
    }
  };
}
