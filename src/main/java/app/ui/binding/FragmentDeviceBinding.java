/*
 * Gives typed access to the fragment_device layout: action buttons, heart-rate, step, date,
 * version and service-status labels, a menu icon and a status progress bar. inflate builds the
 * tree and passes it to bind. bind checks seventeen required IDs in a fixed order and returns a
 * binding only when all are present. The first absent ID ends the walk with a NullPointerException
 * naming it. The root must be a FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.views.CustomTextButton;

public final class FragmentDeviceBinding {
  public final FrameLayout rootView;

  public final CustomTextButton closeApp;

  public final CustomTextButton connectDisconnect;

  public final CustomTextButton debug;

  public final CustomTextButton deleteDevice;

  public final TextView heartRate;

  public final TextView lastDate;

  public final ImageView menu;

  public final CustomTextButton profile;

  public final TextView serviceStatus;

  public final CustomTextButton statistics;

  public final ProgressBar statusProgress;

  public final TextView steps;

  public final TextView version;

  public FragmentDeviceBinding(FrameLayout rootView, CustomTextButton closeApp,
      CustomTextButton connectDisconnect, CustomTextButton debug, CustomTextButton deleteDevice,
      ImageView heartIcon, TextView heartRate, TextView lastDate, ImageView menu,
      CustomTextButton profile, TextView serviceStatus, CustomTextButton statistics, TextView status,
      ProgressBar statusProgress, TextView steps, ImageView stepsIcon, TextView title,
      TextView version) {
    this.rootView = rootView;
    this.closeApp = closeApp;
    this.connectDisconnect = connectDisconnect;
    this.debug = debug;
    this.deleteDevice = deleteDevice;
    this.heartRate = heartRate;
    this.lastDate = lastDate;
    this.menu = menu;
    this.profile = profile;
    this.serviceStatus = serviceStatus;
    this.statistics = statistics;
    this.statusProgress = statusProgress;
    this.steps = steps;
    this.version = version;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentDeviceBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached and attached by hand below, so parent can supply layout params; parent
    // must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDeviceBinding bind(View rootView) {
    // Tracks the ID of the current lookup so the error path after a break can report it.
    int id;
    // Each break jumps past the return to the error path; finishing the block means all seventeen
    // views were found.
    missingId: {
      id = R.id.close_app;
      // The cast applies to whatever view carries this ID, so a view of another class throws
      // ClassCastException rather than the missing-view error.
      CustomTextButton closeApp = (CustomTextButton) rootView.findViewById(id);
      if (closeApp == null) {
        break missingId;
      }

      id = R.id.connect_disconnect;
      CustomTextButton connectDisconnect = (CustomTextButton) rootView.findViewById(id);
      if (connectDisconnect == null) {
        break missingId;
      }

      id = R.id.debug;
      CustomTextButton debug = (CustomTextButton) rootView.findViewById(id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.delete_device;
      CustomTextButton deleteDevice = (CustomTextButton) rootView.findViewById(id);
      if (deleteDevice == null) {
        break missingId;
      }

      id = R.id.heart_icon;
      // heart_icon is required: without it bind fails even when every other view is present.
      ImageView heartIcon = (ImageView) rootView.findViewById(id);
      if (heartIcon == null) {
        break missingId;
      }

      id = R.id.heart_rate;
      TextView heartRate = (TextView) rootView.findViewById(id);
      if (heartRate == null) {
        break missingId;
      }

      id = R.id.last_date;
      TextView lastDate = (TextView) rootView.findViewById(id);
      if (lastDate == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = (ImageView) rootView.findViewById(id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.profile;
      CustomTextButton profile = (CustomTextButton) rootView.findViewById(id);
      if (profile == null) {
        break missingId;
      }

      id = R.id.service_status;
      TextView serviceStatus = (TextView) rootView.findViewById(id);
      if (serviceStatus == null) {
        break missingId;
      }

      id = R.id.statistics;
      CustomTextButton statistics = (CustomTextButton) rootView.findViewById(id);
      if (statistics == null) {
        break missingId;
      }

      // status is checked in the same way; bind succeeds only if it exists in the layout.
      id = R.id.status;
      TextView status = (TextView) rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.status_progress;
      ProgressBar statusProgress = (ProgressBar) rootView.findViewById(id);
      if (statusProgress == null) {
        break missingId;
      }

      id = R.id.steps;
      TextView steps = (TextView) rootView.findViewById(id);
      if (steps == null) {
        break missingId;
      }

      id = R.id.steps_icon;
      ImageView stepsIcon = (ImageView) rootView.findViewById(id);
      if (stepsIcon == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.version;
      TextView version = (TextView) rootView.findViewById(id);
      if (version == null) {
        break missingId;
      }

      // The root is cast only at this point, after every child lookup succeeded, so a root of
      // another type fails here.
      return new FragmentDeviceBinding((FrameLayout) rootView, closeApp, connectDisconnect, debug,
          deleteDevice, heartIcon, heartRate, lastDate, menu, profile, serviceStatus, statistics,
          status, statusProgress, steps, stepsIcon, title, version);
    }
    // getResourceName gives the full resource name, e.g. a missing version label yields a message
    // ending in id/version.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
