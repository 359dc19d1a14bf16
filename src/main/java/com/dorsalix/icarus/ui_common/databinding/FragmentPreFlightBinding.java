/*
 * Binds the fragment_pre_flight layout, whose root must be a ConstraintLayout, to typed fields for
 * its close button and PreFlightView. Both inflate overloads end in bind. bind looks up each
 * required id under the root and throws if one is absent, so a returned binding has every field
 * set.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightView;

/**
 * Holds the views of fragment_pre_flight.
 */
public final class FragmentPreFlightBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final PreFlightView preFlightView;

  private FragmentPreFlightBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton, @NonNull PreFlightView preFlightView) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.preFlightView = preFlightView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentPreFlightBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPreFlightBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attach set to false lets the parent supply layout params. The
    // root is added afterwards only when asked, and attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_pre_flight, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPreFlightBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves the block with id still holding the id that was not found, and the code
    // after the block reports it.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.preFlightView;
      PreFlightView preFlightView = ViewBindings.findChildViewById(rootView, id);
      if (preFlightView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FragmentPreFlightBinding((ConstraintLayout) rootView, closeButton, preFlightView);
    }
    // getResourceName turns the missing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
