/*
 * Typed view holder for the user data layout. inflate creates the tree, and bind finds the
 * birthday, gender, height and weight editors, the continue and sync buttons, the pairing progress
 * bar and the status text, throwing a NullPointerException that names the first absent id. The
 * progress bar and the status text must be present for bind to succeed, but the constructor keeps
 * no field for them, so only the root and the other six views can be reached.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.views.CustomTextButton;

public final class UserDataBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView birthdayEditor;

  @NonNull
  public final CustomTextButton continueButton;

  @NonNull
  public final TextView genderEditor;

  @NonNull
  public final TextView heightEditor;

  @NonNull
  public final CustomTextButton syncButton;

  @NonNull
  public final TextView weightEditor;

  /**
   * pairingProgress and status are parameters only: bind checks them, but they are not stored.
   */
  public UserDataBinding(@NonNull FrameLayout rootView, @NonNull TextView birthdayEditor,
      @NonNull CustomTextButton continueButton, @NonNull TextView genderEditor,
      @NonNull TextView heightEditor, @NonNull ProgressBar pairingProgress, @NonNull TextView status,
      @NonNull CustomTextButton syncButton, @NonNull TextView weightEditor) {
    this.rootView = rootView;
    this.birthdayEditor = birthdayEditor;
    this.continueButton = continueButton;
    this.genderEditor = genderEditor;
    this.heightEditor = heightEditor;
    this.syncButton = syncButton;
    this.weightEditor = weightEditor;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UserDataBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent,
      boolean attachToParent) {
    // The layout is inflated detached so that bind gets its own root. It joins the parent only
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_user_data, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UserDataBinding bind(@NonNull View rootView) {
    // Carries the id under test into the error message when the labelled block is left early.
    int id;
    // Eight lookups run in order. The first null jumps past the return to the throw, so the views
    // after it are never checked.
    missingId: {
      id = R.id.birthday_editor;
      TextView birthdayEditor = rootView.findViewById(id);
      if (birthdayEditor == null) {
        break missingId;
      }

      id = R.id.continue_button;
      CustomTextButton continueButton = rootView.findViewById(id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.gender_editor;
      TextView genderEditor = rootView.findViewById(id);
      if (genderEditor == null) {
        break missingId;
      }

      id = R.id.height_editor;
      TextView heightEditor = rootView.findViewById(id);
      if (heightEditor == null) {
        break missingId;
      }

      id = R.id.pairing_progress;
      ProgressBar pairingProgress = rootView.findViewById(id);
      if (pairingProgress == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = rootView.findViewById(id);
      if (status == null) {
        break missingId;
      }

      id = R.id.sync;
      CustomTextButton syncButton = rootView.findViewById(id);
      if (syncButton == null) {
        break missingId;
      }

      id = R.id.weight_editor;
      TextView weightEditor = rootView.findViewById(id);
      if (weightEditor == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of another type throws ClassCastException.
      return new UserDataBinding((FrameLayout) rootView, birthdayEditor, continueButton,
          genderEditor, heightEditor, pairingProgress, status, syncButton, weightEditor);
    }
    // getResourceName turns the numeric id into its full resource name for the message. For a
    // missing sync button, for example, the message ends with the resource name of R.id.sync.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
