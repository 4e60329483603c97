/*
 * Wraps the activity_main_v2 layout, whose root FrameLayout also serves as the fragment container.
 * inflate builds the view tree and hands it to bind, which rejects null and casts the root;
 * callers reach it through getRoot or the public field.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alrabex.pharaon.R;

public final class ActivityMainV2Binding {
  public final FrameLayout rootView;

  public ActivityMainV2Binding(FrameLayout rootView, FrameLayout fragmentContainer) {
    this.rootView = rootView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static ActivityMainV2Binding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityMainV2Binding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main_v2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainV2Binding bind(View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The root itself is the container, so a root that is not a FrameLayout fails here with
    // ClassCastException.
    FrameLayout fragmentContainer = (FrameLayout) rootView;

    return new ActivityMainV2Binding((FrameLayout) rootView, fragmentContainer);
  }
}
