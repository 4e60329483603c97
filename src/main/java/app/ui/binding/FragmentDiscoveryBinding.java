/*
 * Gives typed access to the fragment_discovery layout: a discovery progress bar, a RecyclerView of
 * found devices, a search hint and a toggle button. inflate builds the tree and delegates to bind,
 * which checks seven required IDs in order, including header and footer containers. The root here
 * is a RelativeLayout, so both the cast in bind and the field type differ from the
 * FrameLayout-rooted bindings.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.views.CustomTextButton;

public final class FragmentDiscoveryBinding {
  public final RelativeLayout rootView;

  public final ProgressBar discoverProgress;

  public final RecyclerView discoveredDevicesList;

  public final TextView searchHint;

  public final CustomTextButton toggleButton;

  public FragmentDiscoveryBinding(RelativeLayout rootView, ProgressBar discoverProgress,
      RecyclerView discoveredDevicesList, LinearLayout footer, LinearLayout header,
      TextView searchHint, TextView title, CustomTextButton toggleButton) {
    this.rootView = rootView;
    this.discoverProgress = discoverProgress;
    this.discoveredDevicesList = discoveredDevicesList;
    this.searchHint = searchHint;
    this.toggleButton = toggleButton;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static FragmentDiscoveryBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent supplies layout params even though attachToRoot is false; the view is added manually
    // next, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_discovery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentDiscoveryBinding bind(View rootView) {
    // Set before each lookup so that after a break it still holds the ID that was not found.
    int id;
    // A break skips the return and reaches the error path; all seven IDs must resolve for a
    // binding to be built.
    missingId: {
      id = R.id.discover_progress;
      ProgressBar discoverProgress = (ProgressBar) rootView.findViewById(id);
      if (discoverProgress == null) {
        break missingId;
      }

      id = R.id.discovered_devices_list;
      // A view under this ID that is not a RecyclerView throws ClassCastException instead of being
      // reported as missing.
      RecyclerView discoveredDevicesList = (RecyclerView) rootView.findViewById(id);
      if (discoveredDevicesList == null) {
        break missingId;
      }

      id = R.id.footer;
      // header and footer must both be present for bind to succeed.
      LinearLayout footer = (LinearLayout) rootView.findViewById(id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = (LinearLayout) rootView.findViewById(id);
      if (header == null) {
        break missingId;
      }

      id = R.id.search_hint;
      TextView searchHint = (TextView) rootView.findViewById(id);
      if (searchHint == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = (TextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toggle_button;
      CustomTextButton toggleButton = (CustomTextButton) rootView.findViewById(id);
      if (toggleButton == null) {
        break missingId;
      }

      // Casting the root to RelativeLayout throws ClassCastException if the layout's root is
      // another type.
      return new FragmentDiscoveryBinding((RelativeLayout) rootView, discoverProgress,
          discoveredDevicesList, footer, header, searchHint, title, toggleButton);
    }
    // For example, if toggle_button is absent, the other six were already found and the message
    // ends in id/toggle_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
