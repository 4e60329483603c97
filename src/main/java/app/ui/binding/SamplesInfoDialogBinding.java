/*
 * Holds typed references to the views of the statistics samples info dialog. inflate builds the
 * view tree, and bind looks up the close image and the from, granularity, ok and to views,
 * throwing a NullPointerException that names the first id it cannot find. The layout root must be
 * a FrameLayout because bind casts it.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alrabex.pharaon.R;
import com.alrabex.pharaon.views.CustomTextButton;

public final class SamplesInfoDialogBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final ImageView closeButton;

  /**
   * Looked up under the id form, not from.
   */
  @NonNull
  public final TextView fromView;

  @NonNull
  public final TextView granularityView;

  @NonNull
  public final CustomTextButton okButton;

  @NonNull
  public final TextView toView;

  public SamplesInfoDialogBinding(@NonNull FrameLayout rootView, @NonNull ImageView close,
      @NonNull TextView form, @NonNull TextView granularity, @NonNull CustomTextButton okButton,
      @NonNull TextView to) {
    this.rootView = rootView;
    this.closeButton = close;
    this.fromView = form;
    this.granularityView = granularity;
    this.okButton = okButton;
    this.toView = to;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SamplesInfoDialogBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    // The layout is inflated without attaching, so bind sees the layout's own root. It is added to
    // the parent afterwards, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_statistics_samples_info_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SamplesInfoDialogBinding bind(@NonNull View rootView) {
    // Holds the id being checked, so after a failed lookup it names the missing view in the error.
    int id;
    // Any missing view breaks out of this block to the error path. Reaching the return means all
    // five views were found.
    missingId: {
      id = R.id.close;
      ImageView close = rootView.findViewById(id);
      if (close == null) {
        break missingId;
      }

      id = R.id.form;
      TextView form = rootView.findViewById(id);
      if (form == null) {
        break missingId;
      }

      id = R.id.granularity;
      TextView granularity = rootView.findViewById(id);
      if (granularity == null) {
        break missingId;
      }

      id = R.id.ok_button;
      CustomTextButton okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.to;
      TextView to = rootView.findViewById(id);
      if (to == null) {
        break missingId;
      }

      // Casting the root to FrameLayout throws ClassCastException if the layout root is another
      // type.
      return new SamplesInfoDialogBinding((FrameLayout) rootView, close, form, granularity,
          okButton, to);
    }
    // For example, a layout without the granularity id ends the message with that id's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
