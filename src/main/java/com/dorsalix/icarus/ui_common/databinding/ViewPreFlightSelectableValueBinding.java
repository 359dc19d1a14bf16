/*
 * Binds the view_pre_flight_selectable_value layout, a ConstraintLayout root with a title TextView
 * and a value TextView, to typed fields. inflate builds the tree and delegates to bind, which
 * looks up both labels by id and throws naming the first absent one, so a returned binding always
 * has both fields set.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * ViewBinding implementation for view_pre_flight_selectable_value.xml layout
 */
public final class ViewPreFlightSelectableValueBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView valueLabel;

  private ViewPreFlightSelectableValueBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView titleLabel, @NonNull TextView valueLabel) {
    this.rootView = rootView;
    this.titleLabel = titleLabel;
    this.valueLabel = valueLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPreFlightSelectableValueBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPreFlightSelectableValueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root rather than parent; parent,
    // if given, only shapes layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.view_pre_flight_selectable_value, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPreFlightSelectableValueBinding bind(@NonNull View rootView) {
    int id;
    // If titleLabel is absent, the block exits with id still equal to R.id.titleLabel and
    // valueLabel is never looked up.
    missingId: {
      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.valueLabel;
      TextView valueLabel = ViewBindings.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      return new ViewPreFlightSelectableValueBinding((ConstraintLayout) rootView, titleLabel,
          valueLabel);
    }
    // Builds the error from the id left by the failed step; the exception type is
    // NullPointerException, so callers catching other exception types will not see it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
