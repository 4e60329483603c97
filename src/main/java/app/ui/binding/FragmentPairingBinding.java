/*
 * Gives typed access to the fragment_pairing layout: start-pairing, continue and delete-device
 * buttons, a hint and a status label, and a pairing progress bar. inflate builds the tree and
 * delegates to bind. bind checks six required IDs in a fixed order and either returns a binding or
 * throws a NullPointerException naming the first ID not found. The root must be a FrameLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.views.CustomTextButton;

public final class FragmentPairingBinding {
  public final FrameLayout rootView;

  public final CustomTextButton continueButton;

  public final CustomTextButton deleteDevice;

  public final TextView hint;

  public final ProgressBar pairingProgress;

  public final CustomTextButton startPairing;

  public final TextView status;

  public FragmentPairingBinding(FrameLayout rootView, CustomTextButton continueButton,
      CustomTextButton deleteDevice, TextView hint, ProgressBar pairingProgress,
      CustomTextButton startPairing, TextView status) {
    this.rootView = rootView;
    this.continueButton = continueButton;
    this.deleteDevice = deleteDevice;
    this.hint = hint;
    this.pairingProgress = pairingProgress;
    this.startPairing = startPairing;
    this.status = status;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static FragmentPairingBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated without attaching; the manual addView below needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_pairing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static FragmentPairingBinding bind(View rootView) {
    // Updated before each lookup so the error path can name the failing view.
    int id;
    // Leaving this labeled block by break skips the return; reaching the return means all six
    // views were found.
    missingId: {
      id = R.id.continue_button;
      // findViewById checks the root and its descendants; a view of another class under this ID
      // throws ClassCastException.
      CustomTextButton continueButton = (CustomTextButton) rootView.findViewById(id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.delete_device;
      CustomTextButton deleteDevice = (CustomTextButton) rootView.findViewById(id);
      if (deleteDevice == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = (TextView) rootView.findViewById(id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.pairing_progress;
      ProgressBar pairingProgress = (ProgressBar) rootView.findViewById(id);
      if (pairingProgress == null) {
        break missingId;
      }

      id = R.id.start_pairing;
      CustomTextButton startPairing = (CustomTextButton) rootView.findViewById(id);
      if (startPairing == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = (TextView) rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all lookups succeed.
      return new FragmentPairingBinding((FrameLayout) rootView, continueButton, deleteDevice, hint,
          pairingProgress, startPairing, status);
    }
    // If start_pairing is missing, for example, status is never looked up and the message ends in
    // id/start_pairing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
