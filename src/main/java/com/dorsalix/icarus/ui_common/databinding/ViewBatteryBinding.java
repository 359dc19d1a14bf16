/*
 * Holds typed references to the four children of the view_battery layout: two ImageViews and two
 * TextViews under a ConstraintLayout root. inflate creates the hierarchy and hands it to bind.
 * bind looks up each child by ID in a fixed order and builds the holder only when all four are
 * present. Callers reach the root through getRoot.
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

public final class ViewBatteryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView batteryIcon1;

  @NonNull
  public final ImageView batteryIcon2;

  @NonNull
  public final TextView batteryPercent1;

  @NonNull
  public final TextView batteryPercent2;

  private ViewBatteryBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView batteryIcon1,
      @NonNull ImageView batteryIcon2, @NonNull TextView batteryPercent1,
      @NonNull TextView batteryPercent2) {
    this.rootView = rootView;
    this.batteryIcon1 = batteryIcon1;
    this.batteryIcon2 = batteryIcon2;
    this.batteryPercent1 = batteryPercent1;
    this.batteryPercent2 = batteryPercent2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Passing parent with attachToRoot false lets the parent's LayoutParams be applied without
    // attaching. Attachment, if asked for, happens in the next step and then requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.view_battery, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBatteryBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that, after any break, it still holds the ID
    // whose lookup returned null.
    int id;
    missingId: {
      id = R.id.batteryIcon1;
      ImageView batteryIcon1 = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon1 == null) {
        break missingId;
      }

      id = R.id.batteryIcon2;
      ImageView batteryIcon2 = ViewBindings.findChildViewById(rootView, id);
      if (batteryIcon2 == null) {
        break missingId;
      }

      id = R.id.batteryPercent1;
      TextView batteryPercent1 = ViewBindings.findChildViewById(rootView, id);
      if (batteryPercent1 == null) {
        break missingId;
      }

      id = R.id.batteryPercent2;
      TextView batteryPercent2 = ViewBindings.findChildViewById(rootView, id);
      if (batteryPercent2 == null) {
        break missingId;
      }

      // The ConstraintLayout cast is reached only after all four lookups succeed. A root of
      // another type fails here with ClassCastException rather than with the missing-view
      // exception.
      return new ViewBatteryBinding((ConstraintLayout) rootView, batteryIcon1, batteryIcon2,
          batteryPercent1, batteryPercent2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
