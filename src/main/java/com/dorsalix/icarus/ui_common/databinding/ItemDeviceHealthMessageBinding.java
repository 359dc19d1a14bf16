/*
 * Binds the item_device_health_message layout: two text views and a button, looked up by id from
 * the layout root. inflate creates the view tree and hands it to bind, which either returns a
 * binding with all three views set or throws, so holders can use the fields without null checks.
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
 * Holds the views of item_device_health_message.
 */
public final class ItemDeviceHealthMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final Button snoozeButton;

  private ItemDeviceHealthMessageBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText, @NonNull TextView descriptionText, @NonNull Button snoozeButton) {
    this.rootView = rootView;
    this.titleText = titleText;
    this.descriptionText = descriptionText;
    this.snoozeButton = snoozeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceHealthMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceHealthMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying the parent while not attaching lets it generate the root's layout params, yet
    // keeps the returned view the layout root. If attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.item_device_health_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceHealthMessageBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block turns every failed lookup into one exit path. Because id is set just
    // before each lookup, a layout with titleText and descriptionText but no snoozeButton yields a
    // message naming snoozeButton.
    missingId: {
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

      id = R.id.snoozeButton;
      // findChildViewById is generic, so a view with this id that is not a Button fails here with
      // ClassCastException rather than with the missing-view exception.
      Button snoozeButton = ViewBindings.findChildViewById(rootView, id);
      if (snoozeButton == null) {
        break missingId;
      }

      return new ItemDeviceHealthMessageBinding((ConstraintLayout) rootView, titleText, descriptionText, snoozeButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
