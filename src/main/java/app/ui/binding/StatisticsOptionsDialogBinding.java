/*
 * Gives typed access to the fragment_statistics_options_dialog layout: two PowerSpinnerView
 * pickers, OK and cancel buttons, and a close icon. inflate builds the tree and delegates to bind.
 * bind checks five required IDs in a fixed order and throws a NullPointerException naming the
 * first one absent. The root must be a FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.views.CustomTextButton;
import com.skydoves.powerspinner.PowerSpinnerView;

public final class StatisticsOptionsDialogBinding {
  public final FrameLayout rootView;

  public final CustomTextButton cancelButton;

  public final ImageView close;

  public final PowerSpinnerView dataPicker;

  public final PowerSpinnerView granularityPicker;

  public final CustomTextButton okButton;

  public StatisticsOptionsDialogBinding(FrameLayout rootView, CustomTextButton cancelButton,
      ImageView close, PowerSpinnerView dataPicker, PowerSpinnerView granularityPicker,
      CustomTextButton okButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.close = close;
    this.dataPicker = dataPicker;
    this.granularityPicker = granularityPicker;
    this.okButton = okButton;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static StatisticsOptionsDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The class name and the layout name differ; this line alone decides which layout is inflated.
    // The view is attached by hand below, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_statistics_options_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static StatisticsOptionsDialogBinding bind(View rootView) {
    // Holds the ID being looked up, so after a break it names the missing view.
    int id;
    // A break jumps past the return to the error path; reaching the return means all five IDs
    // resolved.
    missingId: {
      id = R.id.cancel_button;
      CustomTextButton cancelButton = (CustomTextButton) rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = (ImageView) rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.data_picker;
      // A view under this ID that is not a PowerSpinnerView throws ClassCastException rather than
      // the missing-view message.
      PowerSpinnerView dataPicker = (PowerSpinnerView) rootView.findViewById(id);
      if (dataPicker == null) {
        break missingId;
      }

      id = R.id.granularity_picker;
      PowerSpinnerView granularityPicker = (PowerSpinnerView) rootView.findViewById(id);
      if (granularityPicker == null) {
        break missingId;
      }

      id = R.id.ok_button;
      CustomTextButton okButton = (CustomTextButton) rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      // The root cast fails with ClassCastException if the layout's root is not a FrameLayout.
      return new StatisticsOptionsDialogBinding((FrameLayout) rootView, cancelButton, close,
          dataPicker, granularityPicker, okButton);
    }
    // For example, a missing ok_button, which is looked up last, yields a message ending in
    // id/ok_button.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
