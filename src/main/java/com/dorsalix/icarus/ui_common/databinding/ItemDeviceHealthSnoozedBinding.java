/*
 * Binds the item_device_health_snoozed layout: a status indicator view, two text views and a
 * button. Either inflate overload inflates the layout and calls bind, which requires all four ids
 * to be found within the root and the root to be a ConstraintLayout. On success the binding keeps
 * these references in final fields; on failure it throws before any binding exists.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_device_health_snoozed.
 */
public final class ItemDeviceHealthSnoozedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as View, so the indicator may be any widget type without breaking bind.
   */
  @NonNull
  public final View snoozeStatusIndicator;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button unsnoozeButton;

  private ItemDeviceHealthSnoozedBinding(@NonNull ConstraintLayout rootView, @NonNull View snoozeStatusIndicator, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull Button unsnoozeButton) {
    this.rootView = rootView;
    this.snoozeStatusIndicator = snoozeStatusIndicator;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.unsnoozeButton = unsnoozeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceHealthSnoozedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceHealthSnoozedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent supplies layout params, but attachToRoot is false so the layout root is
    // returned. The attachToParent branch then adds it, and with a null parent that branch throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.item_device_health_snoozed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceHealthSnoozedBinding bind(@NonNull View rootView) {
    int id;
    // Four checks run in declaration order. With every view present except unsnoozeButton, id ends
    // as R.id.unsnoozeButton and getResourceName turns it into the name shown in the exception
    // message.
    missingId: {
      id = R.id.snoozeStatusIndicator;
      View snoozeStatusIndicator = ViewBindings.findChildViewById(rootView, id);
      if (snoozeStatusIndicator == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.unsnoozeButton;
      Button unsnoozeButton = ViewBindings.findChildViewById(rootView, id);
      if (unsnoozeButton == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded. The cast throws ClassCastException if the
      // layout root is some other ViewGroup.
      return new ItemDeviceHealthSnoozedBinding((ConstraintLayout) rootView, snoozeStatusIndicator, titleText, descriptionText, unsnoozeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
