/*
 * Buttons open device details or the connected debug screen, connect or disconnect based on the
 * service's current status, open statistics, or lead through a popup menu and a confirmation
 * dialog to unboundDevice. Readings follow the same rules in both refresh paths: a disconnected
 * status blanks steps and heart rate to "--", and the statusProgress spinner shows until both hold
 * values. statusReceiver is registered in onResume and removed in onPause, so updates arrive only
 * while the fragment is resumed.
 */
package app.bluetooth.scan;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alrabex.pharaon.MainActivityV2;
import com.alrabex.pharaon.PharaonApplication;
import com.alrabex.pharaon.R;
import com.alrabex.pharaon.StatisticsActivity;
import com.alrabex.pharaon.gadget.impl.GBDevice;
import com.alrabex.pharaon.retrofit.RetrofitCommonCalls;
import com.alrabex.pharaon.service.PharaonDeviceCommunicationService;

import app.data.DeviceDataStore;
import app.common.core.logging.ErrorLogger;

import app.ui.binding.FragmentDeviceBinding;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * Main device screen. It shows steps, heart rate and service status from the service's static
 * fields in onResume, and later from the update_app broadcast.
 */
public class DeviceFragment extends Fragment
{
  public boolean connecting;
  /**
   * Set in onCreateView and used by onResume and statusReceiver. Both run after the view exists,
   * because the receiver is registered in onResume.
   */
  public FragmentDeviceBinding binding;

  public static DeviceFragment newInstance(boolean connecting) {
    DeviceFragment fragment = new DeviceFragment();
    Bundle args = new Bundle();
    args.putBoolean("connecting", connecting);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      connecting = getArguments().getBoolean("connecting", false);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState)
  {
    binding = FragmentDeviceBinding.inflate(getLayoutInflater(), container, false);
    binding.profile.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MainActivityV2 mainActivity = ((MainActivityV2) getActivity());
        mainActivity.showDeviceDetails(false);
      }
    });
    // The debug button asks the activity to switch to the ConnectedFragment screen.
    binding.debug.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        MainActivityV2 mainActivity = ((MainActivityV2) getActivity());
        mainActivity.showConnectedFragment();
      }
    });
    binding.deleteDevice.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

      }
    });
    binding.closeApp.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        getActivity().onBackPressed();
      }
    });
    binding.menu.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The popup holds a single item. The click handler matches it by its title text, ignoring
        // case.
        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.getMenu().add(R.string.unbound_device);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem menuItem) {
            if (menuItem.getTitle().toString().compareToIgnoreCase(getString(R.string.unbound_device)) == 0) {
              // confirm unbound device
              AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                  .setTitle(R.string.unpair_device)
                  .setMessage(R.string.unpair_device_text)
                  .setCancelable(false)
                  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      // call the service to unbound the device
                      unboundDevice();
                      dialog.dismiss();
                    }
                  })
                  .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                      dialog.dismiss();
                    }
                  });
              AlertDialog alert = builder.create();
              alert.show();
            }
            // Returning false reports the menu click as not handled. The confirmation dialog has
            // already been shown by then.
            return false;
          }
        });
        popup.show();
      }
    });
    binding.connectDisconnect.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // connect is chosen only when currentStatus equals the disconnected or the service_down
        // string, ignoring case. Any other status leads to disconnect.
        if (PharaonDeviceCommunicationService.currentStatus.compareToIgnoreCase(getString(R.string.disconnected)) == 0 ||
        PharaonDeviceCommunicationService.currentStatus.compareToIgnoreCase(getString(R.string.service_down)) == 0) {
          PharaonApplication.getDeviceController().connect();
        } else {
          PharaonApplication.getDeviceController().disconnect();
        }
      }
    });
    binding.statistics.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(getContext(), StatisticsActivity.class);
        startActivity(intent);
      }
    });
    return binding.getRoot();
  }

  /**
   * Reads the saved device. If one exists, it shows a blocking progress dialog and asks the server
   * to unbind that address; if none exists, it goes straight to the unbound dialog. Success and
   * error end the same way: the progress dialog is dismissed and showUnboundDialog(true) is
   * called.
   */
  public void unboundDevice() {
    GBDevice device = DeviceDataStore.loadDevice(getContext());
    if (device != null) {
      // show dialog
      ProgressDialog ringProgressDialog = ProgressDialog.show(getContext(), getString(R.string.unbound_device), getString(R.string.waiting_), true, false);
      ringProgressDialog.show();
      RetrofitCommonCalls.unboundDevice(getContext(), device.getAddress(), new RetrofitCommonCalls.CommonCallListener() {
        @Override
        public void onSuccess(Object object) {
          ringProgressDialog.dismiss();
          MainActivityV2 mainActivity = ((MainActivityV2) getActivity());
          mainActivity.showUnboundDialog(true);
        }
        @Override
        public boolean onError(Throwable thr) {
          ringProgressDialog.dismiss();
          MainActivityV2 mainActivity = ((MainActivityV2) getActivity());
          mainActivity.showUnboundDialog(true);
          return false;
        }
      });
    } else {
      // show dialog
      MainActivityV2 mainActivity = ((MainActivityV2) getActivity());
      mainActivity.showUnboundDialog(true);
    }
  }
  public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      switch (Objects.requireNonNull(intent.getAction())) {
        case "com.alrabex.pharaon.pharaonapplication.action.new_data":
          System.out.println("ACTION_NEW_DATA");
          Handler mainHandler = new Handler(Looper.getMainLooper());
          Runnable myRunnable = new Runnable()
          {
            @Override
            public void run()
            {
            }
          };
          mainHandler.post(myRunnable);

          break;
        case "com.alrabex.pharaon.gbdevice.action.device_changed":
          System.out.println("DeviceFragment: GBDevice.ACTION_DEVICE_CHANGED");
          GBDevice device = intent.getParcelableExtra("device");
          break;
        case "com.alrabex.pharaon.gadget.devices.action.realtime_samples":
          break;
        case "realtime_sample":
        case "p_realtime_heartrate":
        case "p_realtime_steps":
          break;
        case "com.alrabex.pharaon.update_app":
          // Both extras default to 0. A missing steps extra therefore shows 0, while a missing
          // heart rate shows "--".
          int stepsArg = intent.getIntExtra("com.alrabex.pharaon.update_app_steps", 0);
          int heartArg = intent.getIntExtra("com.alrabex.pharaon.update_app_heartrate", 0);
          String status = intent.getStringExtra("com.alrabex.pharaon.update_app_status");
          boolean fromRealTime = intent.getBooleanExtra("com.alrabex.pharaon.update_app_from_realtime", false);

          // A steps value of 0 is shown and negative values become "--", but heart rate needs a
          // positive value. For steps 0 and heart 0 the screen shows "0" and "--".
          if (stepsArg > -1) {
            binding.steps.setText("" + stepsArg);
          } else {
            binding.steps.setText("--");
          }
          if (heartArg > 0) {
            binding.heartRate.setText("" + heartArg);
          } else {
            binding.heartRate.setText("--");
          }
          if (status != null) {
            binding.serviceStatus.setText("" + status);
            // A disconnected status overrides the values just written and blanks both readings.
            if (status.compareToIgnoreCase(getString(R.string.disconnected)) == 0) {
              binding.heartRate.setText("--");
              binding.steps.setText("--");
            }
          } else  {
            binding.serviceStatus.setText("--");
          }
          // The spinner is hidden only when both readings hold numbers. In the example above heart
          // rate is "--", so the spinner stays visible.
          if (binding.heartRate.getText().toString().compareToIgnoreCase("--") != 0 && binding.steps.getText().toString().compareToIgnoreCase("--") != 0) {
            binding.statusProgress.setVisibility(View.GONE);
          } else {
            binding.statusProgress.setVisibility(View.VISIBLE);
          }

          break;
      }
    }
  };
  @Override
  public void onPause()
  {
    super.onPause();
    try {
      // Failures here are logged and swallowed so the rest of onPause is unaffected.
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(statusReceiver);
    } catch (Exception e) {
      ErrorLogger.log(e);
      e.printStackTrace();
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Today's date as dd/MM/yyyy. Locale.ENGLISH fixes the format whatever the device locale is.
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    Date d = new Date();
    String lastSync = sdf.format(d);
    binding.lastDate.setText(lastSync);

    // The version label is a fixed literal, not read from the package.
    binding.version.setText("v " + "1.1 (32)");
    binding.serviceStatus.setText(PharaonDeviceCommunicationService.currentStatus);
    // Heart rate is written only when the service holds a positive value. Otherwise the view keeps
    // the text it already has.
    if (PharaonDeviceCommunicationService.lastHeartRate > 0) binding.heartRate.setText("" + PharaonDeviceCommunicationService.lastHeartRate);

    Date dt = new Date();
    SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
    try {
      // Parsing the formatted date back gives midnight at the start of today, which is only
      // printed. On a parse failure, dt keeps the current time.
      dt = sdf2.parse(lastSync);
    } catch (ParseException e) {
      ErrorLogger.log(e);
      e.printStackTrace();
    }
    System.out.println("Todays milis " + dt.getTime());
    // Verify each time if we are in the same date as the steps are coming from the watch, this way we can show it
    if ((lastSync.compareToIgnoreCase(sdf2.format(new Date(PharaonDeviceCommunicationService.lastStepsTime)))) == 0 && PharaonDeviceCommunicationService.lastSteps >= 0) {
      binding.steps.setText("" + PharaonDeviceCommunicationService.lastSteps);
    }
    if (binding.heartRate.getText().toString().compareToIgnoreCase("--") != 0 && binding.steps.getText().toString().compareToIgnoreCase("--") != 0) {
      binding.statusProgress.setVisibility(View.GONE);
    } else {
      binding.statusProgress.setVisibility(View.VISIBLE);
    }

    // The status is set again after the earlier setText. A null status shows "--", and a
    // disconnected status blanks both readings.
    if (PharaonDeviceCommunicationService.currentStatus != null) {
      binding.serviceStatus.setText("" + PharaonDeviceCommunicationService.currentStatus);
      if (PharaonDeviceCommunicationService.currentStatus.compareToIgnoreCase(getString(R.string.disconnected)) == 0) {
        binding.heartRate.setText("--");
        binding.steps.setText("--");
      }
    } else  {
      binding.serviceStatus.setText("--");
    }

    // BroadcastReceiver
    IntentFilter intents = new IntentFilter();
    intents.addAction("com.alrabex.pharaon.update_app");
    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(statusReceiver, intents);

  }
  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }
}
