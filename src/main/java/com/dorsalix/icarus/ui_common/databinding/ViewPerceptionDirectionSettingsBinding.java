/*
 * Gives typed access to a layout with five labels and a RangeSlider under a ConstraintLayout root.
 * inflate creates the hierarchy and passes its root to bind, which callers can also call on a view
 * inflated elsewhere. bind looks up the six children in a fixed order and builds the object only
 * after every one is found; otherwise it throws a NullPointerException naming the first missing
 * id. Setting slider values or label text is left to the caller.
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

import com.google.android.material.slider.RangeSlider;
import com.dorsalix.icarus.ui_common.R;

public final class ViewPerceptionDirectionSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView brakeDistanceLabel;

  @NonNull
  public final TextView infoLabel;

  /**
   * A slider from the Material Components library; only the view is bound here, with no values,
   * bounds or listeners applied.
   */
  @NonNull
  public final RangeSlider rangeSlider;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final TextView warnDistanceLabel;

  private ViewPerceptionDirectionSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView brakeDistanceLabel, @NonNull TextView infoLabel,
      @NonNull RangeSlider rangeSlider, @NonNull TextView statusLabel, @NonNull TextView titleLabel,
      @NonNull TextView warnDistanceLabel) {
    this.rootView = rootView;
    this.brakeDistanceLabel = brakeDistanceLabel;
    this.infoLabel = infoLabel;
    this.rangeSlider = rangeSlider;
    this.statusLabel = statusLabel;
    this.titleLabel = titleLabel;
    this.warnDistanceLabel = warnDistanceLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPerceptionDirectionSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPerceptionDirectionSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so inflate returns the layout's root instead of parent, which is what
    // bind must receive.
    View root = inflater.inflate(R.layout.view_perception_direction_settings, parent, false);
    // A true attachToParent with a null parent makes this addView call throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPerceptionDirectionSettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id changes before each lookup so a break reports the failing child: if rangeSlider and
      // titleLabel are both missing, the break happens at rangeSlider and only that id appears in
      // the message.
      id = R.id.brakeDistanceLabel;
      TextView brakeDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (brakeDistanceLabel == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.rangeSlider;
      RangeSlider rangeSlider = ViewBindings.findChildViewById(rootView, id);
      if (rangeSlider == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.warnDistanceLabel;
      TextView warnDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (warnDistanceLabel == null) {
        break missingId;
      }

      // Five TextView arguments surround the slider, so their order must match the constructor
      // exactly; a swap compiles yet binds labels to the wrong fields.
      return new ViewPerceptionDirectionSettingsBinding((ConstraintLayout) rootView,
          brakeDistanceLabel, infoLabel, rangeSlider, statusLabel, titleLabel, warnDistanceLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
