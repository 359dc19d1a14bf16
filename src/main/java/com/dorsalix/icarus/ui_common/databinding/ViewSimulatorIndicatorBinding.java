/*
 * Binds the view_simulator_indicator layout, whose FrameLayout root holds one required ImageView.
 * Each inflate overload builds the tree and passes it to bind. bind looks up that image by ID and
 * returns a binding that holds both references, or throws a NullPointerException naming the
 * missing ID.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewSimulatorIndicatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView simulatorIcon;

  private ViewSimulatorIndicatorBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView simulatorIcon) {
    this.rootView = rootView;
    this.simulatorIcon = simulatorIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSimulatorIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSimulatorIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The tree is inflated against parent so its LayoutParams suit that parent, and it is attached
    // by addView only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_simulator_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSimulatorIndicatorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // There is only one lookup here, so reaching the code after this block always means id is
    // R.id.simulatorIcon.
    missingId: {
      id = R.id.simulatorIcon;
      ImageView simulatorIcon = ViewBindings.findChildViewById(rootView, id);
      if (simulatorIcon == null) {
        break missingId;
      }

      // The FrameLayout cast expects a FrameLayout root; a root of any other type throws
      // ClassCastException here.
      return new ViewSimulatorIndicatorBinding((FrameLayout) rootView, simulatorIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
