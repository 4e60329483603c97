/*
 * Gives typed access to the fragment_connected layout: a status label, a pairing progress bar and
 * a set of CustomTextButton views for device, sync, steps, profile, setup and real-time actions.
 * inflate produces the view tree and delegates to bind, which walks fourteen required IDs in a
 * fixed order. Any absent ID stops the walk with a NullPointerException naming it. Otherwise the
 * root, cast to FrameLayout, and the found views go to the constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.views.CustomTextButton;

public final class FragmentConnectedBinding {
  public final FrameLayout rootView;

  public final CustomTextButton deleteDevice;

  public final CustomTextButton deleteSyncData;

  public final CustomTextButton getSteps;

  public final ProgressBar pairingProgress;

  public final CustomTextButton profile;

  public final CustomTextButton readSync;

  public final CustomTextButton realTimeDevice;

  public final CustomTextButton setup;

  public final CustomTextButton startSync;

  public final TextView status;

  public final CustomTextButton stopRealTimeDevice;

  public final CustomTextButton whipeTimeMark;

  public FragmentConnectedBinding(FrameLayout rootView, LinearLayout buttonArea,
      CustomTextButton deleteDevice, CustomTextButton deleteSyncData, CustomTextButton getSteps,
      ProgressBar pairingProgress, CustomTextButton profile, CustomTextButton readSync,
      CustomTextButton realTimeDevice, CustomTextButton setup, CustomTextButton startSync,
      TextView status, CustomTextButton stopRealTimeDevice, TextView title,
      CustomTextButton whipeTimeMark) {
    this.rootView = rootView;
    this.deleteDevice = deleteDevice;
    this.deleteSyncData = deleteSyncData;
    this.getSteps = getSteps;
    this.pairingProgress = pairingProgress;
    this.profile = profile;
    this.readSync = readSync;
    this.realTimeDevice = realTimeDevice;
    this.setup = setup;
    this.startSync = startSync;
    this.status = status;
    this.stopRealTimeDevice = stopRealTimeDevice;
    this.whipeTimeMark = whipeTimeMark;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentConnectedBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Always inflated detached and then added by hand; parent still supplies layout params, and
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentConnectedBinding bind(View rootView) {
    // Holds the ID currently being looked up; it is read only on the error path after a break.
    int id;
    // Breaking out of this labeled block skips the return, so control reaches the error path with
    // id naming the first absent view. For example, if setup is missing, start_sync and every
    // later ID are never looked up.
    missingId: {
      id = R.id.button_area;
      // button_area must exist for bind to succeed; a view under this ID of another class fails
      // with ClassCastException instead of the missing-view message.
      LinearLayout buttonArea = (LinearLayout) rootView.findViewById(id);
      if (buttonArea == null) {
        break missingId;
      }

      id = R.id.delete_device;
      CustomTextButton deleteDevice = (CustomTextButton) rootView.findViewById(id);
      if (deleteDevice == null) {
        break missingId;
      }

      id = R.id.delete_sync_data;
      CustomTextButton deleteSyncData = (CustomTextButton) rootView.findViewById(id);
      if (deleteSyncData == null) {
        break missingId;
      }

      id = R.id.get_steps;
      CustomTextButton getSteps = (CustomTextButton) rootView.findViewById(id);
      if (getSteps == null) {
        break missingId;
      }

      id = R.id.pairing_progress;
      ProgressBar pairingProgress = (ProgressBar) rootView.findViewById(id);
      if (pairingProgress == null) {
        break missingId;
      }

      id = R.id.profile;
      CustomTextButton profile = (CustomTextButton) rootView.findViewById(id);
      if (profile == null) {
        break missingId;
      }

      id = R.id.read_sync;
      CustomTextButton readSync = (CustomTextButton) rootView.findViewById(id);
      if (readSync == null) {
        break missingId;
      }

      id = R.id.real_time_device;
      CustomTextButton realTimeDevice = (CustomTextButton) rootView.findViewById(id);
      if (realTimeDevice == null) {
        break missingId;
      }

      id = R.id.setup;
      CustomTextButton setup = (CustomTextButton) rootView.findViewById(id);
      if (setup == null) {
        break missingId;
      }

      id = R.id.start_sync;
      CustomTextButton startSync = (CustomTextButton) rootView.findViewById(id);
      if (startSync == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = (TextView) rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.stop_real_time_device;
      CustomTextButton stopRealTimeDevice = (CustomTextButton) rootView.findViewById(id);
      if (stopRealTimeDevice == null) {
        break missingId;
      }

      // findViewById searches only this root's subtree, so the same title ID appearing in other
      // layouts does not interfere here.
      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.whipe_time_mark;
      CustomTextButton whipeTimeMark = (CustomTextButton) rootView.findViewById(id);
      if (whipeTimeMark == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a FrameLayout throws ClassCastException
      // only once every child was found.
      return new FragmentConnectedBinding((FrameLayout) rootView, buttonArea, deleteDevice,
          deleteSyncData, getSteps, pairingProgress, profile, readSync, realTimeDevice, setup,
          startSync, status, stopRealTimeDevice, title, whipeTimeMark);
    }
    // Resolves the int ID to its resource name for the message; a missing start_sync button yields
    // a name ending in id/start_sync.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
