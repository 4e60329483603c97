/*
 * Binds a device entry layout: name, MAC and RSSI labels, a progress bar and a thumb-up icon
 * inside an image area. There is no inflate method, so the caller inflates the layout and passes
 * its root, which must be a FrameLayout. bind checks six IDs in order and throws a
 * NullPointerException naming the first one absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrabex.pharaon.R;

public final class DeviceItemBinding {
  public final TextView deviceName;

  public final TextView mac;

  public final ProgressBar progress;

  public final TextView rssi;

  public final ImageView thumbUp;

  public DeviceItemBinding(FrameLayout rootView, TextView deviceName, FrameLayout imageArea,
      TextView mac, ProgressBar progress, TextView rssi, ImageView thumbUp) {
    this.deviceName = deviceName;
    this.mac = mac;
    this.progress = progress;
    this.rssi = rssi;
    this.thumbUp = thumbUp;
  }

  public static DeviceItemBinding bind(View rootView) {

    // Updated before each lookup so the error path can name the view that failed.
    int id;
    missingId: {
      id = R.id.device_name;
      TextView deviceName = (TextView) rootView.findViewById(id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.image_area;
      FrameLayout imageArea = (FrameLayout) rootView.findViewById(id);
      if (imageArea == null) {
        break missingId;
      }

      id = R.id.mac;
      TextView mac = (TextView) rootView.findViewById(id);
      if (mac == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = (ProgressBar) rootView.findViewById(id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rssi;
      TextView rssi = (TextView) rootView.findViewById(id);
      if (rssi == null) {
        break missingId;
      }

      id = R.id.thumb_up;
      ImageView thumbUp = (ImageView) rootView.findViewById(id);
      if (thumbUp == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeded, so a root of another type surfaces as
      // ClassCastException at this point.
      return new DeviceItemBinding((FrameLayout) rootView, deviceName, imageArea, mac, progress,
          rssi, thumbUp);
    }
    // For example, if rssi is absent, mac and progress were already found and the message ends in
    // id/rssi; thumb_up is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
