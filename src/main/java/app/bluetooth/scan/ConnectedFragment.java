/*
 * Debug-style control panel for a connected device. onCreateView sets the first status from the
 * connecting flag and wires buttons that request activity data from the device controller, start a
 * server sync, read or clear the local DataUnit table, reset the stored last sync time and toggle
 * sample support. A LocalBroadcastManager receiver lives from onAttach to onDestroy and updates
 * the status text and spinner as device-changed and new-data broadcasts arrive. Pressing startSync
 * turns on the syncing state, and only the new_data broadcast turns it off again.
 */
package app.bluetooth.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrabex.pharaon.MainActivityV2;
import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.R;
import com.alrabex.pharaon.database.AppDatabase;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.gadget.model.ActivitySample;
import com.alrabex.pharaon.gadget.model.RecordedDataTypes;
import com.alrabex.pharaon.models.DataUnit;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;

import app.data.DeviceDataStore;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.ui.binding.FragmentConnectedBinding;

import java.util.Date;
import java.util.Objects;

public class ConnectedFragment extends Fragment
{
  /**
   * Set in onCreateView. The receiver and every click listener write through it, so they depend on
   * the view having been created.
   */
  public FragmentConnectedBinding binding;
  /**
   * Read from the arguments in onCreate and used once in onCreateView to pick the starting screen:
   * connecting text with a visible spinner, or options text with the spinner hidden.
   */
  public boolean connecting;

  /**
   * The flag goes into the argument Bundle under "connecting", and onCreate reads it back from there.
   */
  public static ConnectedFragment newInstance(boolean connecting) {
    ConnectedFragment fragment = new ConnectedFragment();
    Bundle args = new Bundle();
    args.putBoolean("connecting", connecting);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Without arguments, as when the fragment is built by its plain constructor instead of
    // newInstance, the flag keeps its default of false.
    if (getArguments() != null) {
      connecting = getArguments().getBoolean("connecting", false);
    }
  }

  /**
   * Handles the three actions added to the filter in onAttach. An intent without an action throws
   * at requireNonNull before the switch is reached.
   */
  private final BroadcastReceiver mReceiver = new BroadcastReceiver()
  {
    public void onReceive(Context context, Intent intent)
    {
      switch (Objects.requireNonNull(intent.getAction())) {
        case "com.alrabex.pharaon.pharaonapplication.action.new_data":
          System.out.println("ACTION_NEW_DATA");
          // The UI reset is posted to the main looper instead of running inline. It marks data as
          // synchronized, hides the spinner and clears the startSync progress that the button's
          // click handler turned on.
          Handler mainHandler = new Handler(Looper.getMainLooper());
          Runnable myRunnable = new Runnable()
          {
            @Override
            public void run()
            {
              binding.status.setText(R.string.data_synchronized);
              binding.pairingProgress.setVisibility(View.INVISIBLE);
              binding.startSync.setProgress(false);
            }
          };
          mainHandler.post(myRunnable);

          break;
        case "com.alrabex.pharaon.gbdevice.action.device_changed":
          System.out.println("ConnectedFragment: GBDevice.ACTION_DEVICE_CHANGED");
          GBDevice device = intent.getParcelableExtra("device");
          // A connected device shows options and takes the spinner out of the layout (GONE). Any
          // other state brings back the connecting text and the spinner.
          if (!device.isConnected()) {
            binding.status.setText(R.string.connecting);
            binding.pairingProgress.setVisibility(View.VISIBLE);
          } else {
            binding.status.setText(R.string.options);
            binding.pairingProgress.setVisibility(View.GONE);
          }
          break;
        case "com.alrabex.pharaon.gadget.devices.action.realtime_samples":
          // Both extras default to -1 when they are absent.
          int steps = intent.getIntExtra("p_realtime_steps", -1);
          int heartrate = intent.getIntExtra("p_realtime_heartrate", -1);
          ActivitySample sample = (ActivitySample) intent.getSerializableExtra("realtime_sample");
          // Logs only for a heart rate from 1 to 254 or for a sample with positive steps. For
          // example, heartrate 255 with no sample logs nothing. When a line is logged, steps is
          // printed whatever its value.
          if ((heartrate > 0 && heartrate < 255) || (sample != null && sample.getSteps() > 0)) {
            System.out.println("ConnectedFragment -> steps: " + steps + " heart: " + heartrate);
          }

          break;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    binding = FragmentConnectedBinding.inflate(getLayoutInflater(), container, false);
    if (connecting) {
      binding.status.setText(R.string.connecting);
      binding.pairingProgress.setVisibility(View.VISIBLE);
    } else {
      binding.status.setText(R.string.options);
      binding.pairingProgress.setVisibility(View.INVISIBLE);
    }

    // add listeners
    binding.profile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MainActivityV2 mainActivity = ((MainActivityV2) getActivity());
        mainActivity.showDeviceDetails(false);
      }
    });

    binding.setup.setVisibility(View.VISIBLE);

    // The label is set at runtime. A click starts RetrofitCommonCalls.syncData(true).
    binding.setup.setButtonText("SYNC SERVER");
    binding.setup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        RetrofitCommonCalls.syncData(true);
      }
    });
    binding.getSteps.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        // The current time in milliseconds, passed to getDataUnitsOfDay to select today's units.
        long timeStamp = new Date().getTime();
        AppDatabase.getDatabase().getDataUnitDao()
            .getDataUnitsOfDay(timeStamp)
            .subscribeOn(Schedulers.io())
            .map(dataUnits -> {
                int pasos = 0;
                if (dataUnits.size() > 0) {
                  System.out.println("Pasos ini -> "+dataUnits.get(0));
                  for (DataUnit du : dataUnits) {
                    if (du.getSteps() > 0) {
                      pasos += du.getSteps();
                    }
                  }
                  System.out.println("Pasos fin -> "+dataUnits.get(dataUnits.size() - 1));
                  System.out.println("Hoy " + pasos + " pasos");
                  return new Pair<>(pasos, dataUnits.get(0));
                } else {
                  System.out.println("Hoy " + pasos + " pasos");
                }
                return new Pair<>(pasos, null);
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( (todaySteps ) -> {
                  showTodaySteps(todaySteps);
                },
                throwable -> {
                  throwable.printStackTrace();
                  System.out.println("No se pudo recuperar los pasos de hoy - Error: "+throwable.toString());
                });
      }
      // Shows the summed total from the pair's first element as a long toast.
      private void showTodaySteps(Pair todaySteps) {
        System.out.println("Hoy " + todaySteps.first + " pasos");
        Toast.makeText(getContext(), "Pasos: " + todaySteps.first, Toast.LENGTH_LONG).show();
      }
    });
    binding.whipeTimeMark.setButtonText("Whipe since");
    binding.whipeTimeMark.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Stores 0 as the last sync time in DeviceDataStore.
        DeviceDataStore.storeLastSyncTime(0L);
      }
    });
    binding.startSync.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Asks the device controller for recorded activity data and puts the screen into syncing
        // state. The status text, spinner and button progress stay this way until the new_data
        // broadcast resets them.
        PharaonApplication.getDeviceController().onFetchRecordedData(RecordedDataTypes.TYPE_ACTIVITY);
        binding.status.setText(R.string.syncing);
        binding.pairingProgress.setVisibility(View.VISIBLE);
        binding.startSync.setProgress(true);
      }
    });
    binding.readSync.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Loads every DataUnit on the io scheduler and prints them on the main thread between
        // marker lines. Nothing is shown on screen.
        AppDatabase.getDatabase().getDataUnitDao()
            .getAllDataUnits()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( (dataUnits ) -> {

                  System.out.println("----------------- DB CONTENT ------------------");
                  for (DataUnit du: dataUnits) {
                    System.out.println(du);
                  }
                  System.out.println("----------------- END DB CONTENT ------------------");
                },
                throwable -> throwable.printStackTrace());
      }
    });
    binding.deleteSyncData.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Clears stored data through DeviceDataStore without asking for confirmation.
        DeviceDataStore.deleteAllData();
      }
    });
    binding.realTimeDevice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setSamplesSupport(true);
      }
    });
    binding.stopRealTimeDevice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setSamplesSupport(false);
      }
    });
    binding.deleteDevice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((MainActivityV2) getActivity()).showUnboundDialog(
            true);
      }
    });
    return binding.getRoot();
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The receiver is registered at attach and removed in onDestroy, so it covers the whole
    // fragment lifetime, not only the time the fragment is visible.
    IntentFilter filter = new IntentFilter();
    filter.addAction("com.alrabex.pharaon.pharaonapplication.action.new_data");
    filter.addAction("com.alrabex.pharaon.gbdevice.action.device_changed");
    filter.addAction("com.alrabex.pharaon.gadget.devices.action.realtime_samples");
    LocalBroadcastManager.getInstance(context).registerReceiver(mReceiver, filter);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(mReceiver);
  }

  /**
   * Passes the flag to the device controller's onPharaonSamplesSupport. The realTimeDevice and
   * stopRealTimeDevice buttons call it with true and false.
   */
  private void setSamplesSupport(boolean enable) {
    if (enable) {
      PharaonApplication.getDeviceController().onPharaonSamplesSupport(enable);
    } else {
      PharaonApplication.getDeviceController().onPharaonSamplesSupport(enable);
    }
  }

}
