/*
 * Gives typed access to the R.layout.view_flight_mode layout, which holds an ImageView and a
 * TextView. inflate builds the tree, and bind finds both children by id, then passes them with the
 * ConstraintLayout root to the private constructor.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewFlightModeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView flightModeIcon;

  @NonNull
  public final TextView flightModeText;

  private ViewFlightModeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView flightModeIcon, @NonNull TextView flightModeText) {
    this.rootView = rootView;
    this.flightModeIcon = flightModeIcon;
    this.flightModeText = flightModeText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFlightModeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFlightModeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the parent only sets layout params. Attaching happens next, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_flight_mode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFlightModeBinding bind(@NonNull View rootView) {
    int id;
    // The icon is checked first, so if both children are absent the message names flightModeIcon.
    // If only the text is absent, id has moved on and the message names flightModeText.
    missingId: {
      id = R.id.flightModeIcon;
      ImageView flightModeIcon = ViewBindings.findChildViewById(rootView, id);
      if (flightModeIcon == null) {
        break missingId;
      }

      id = R.id.flightModeText;
      TextView flightModeText = ViewBindings.findChildViewById(rootView, id);
      if (flightModeText == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout.
      return new ViewFlightModeBinding((ConstraintLayout) rootView, flightModeIcon, flightModeText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
