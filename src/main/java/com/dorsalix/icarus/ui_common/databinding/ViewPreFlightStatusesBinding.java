/*
 * Gives typed access to the eleven child views of the view_pre_flight_statuses layout: seven
 * IconLabelView items, one PreFlightHealthView and three ConstraintLayout Barriers. Callers either
 * use inflate, which builds the tree from the layout resource and then calls bind, or call bind
 * directly on an existing root. bind resolves the ids one at a time in field order. It either
 * returns a binding with every field non-null or throws for the first id it could not resolve.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.IconLabelView;
import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightHealthView;

/**
 * ViewBinding implementation for view_pre_flight_statuses.xml layout
 */
public final class ViewPreFlightStatusesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final IconLabelView batteryCharge;

  @NonNull
  public final IconLabelView batteryTemperature;

  /**
   * A Barrier shows nothing and positions itself at the edge of the views it references; like
   * every other field, it must exist for bind to succeed.
   */
  @NonNull
  public final Barrier column1End;

  @NonNull
  public final Barrier column2;

  @NonNull
  public final Barrier column3;

  @NonNull
  public final IconLabelView flightMode;

  @NonNull
  public final PreFlightHealthView healthStatusView;

  @NonNull
  public final IconLabelView homePointSet;

  @NonNull
  public final IconLabelView rcBatteryCharge;

  @NonNull
  public final IconLabelView rcFlightMode;

  @NonNull
  public final IconLabelView sdRemainingMb;

  private ViewPreFlightStatusesBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconLabelView batteryCharge, @NonNull IconLabelView batteryTemperature,
      @NonNull Barrier column1End, @NonNull Barrier column2, @NonNull Barrier column3,
      @NonNull IconLabelView flightMode, @NonNull PreFlightHealthView healthStatusView,
      @NonNull IconLabelView homePointSet, @NonNull IconLabelView rcBatteryCharge,
      @NonNull IconLabelView rcFlightMode, @NonNull IconLabelView sdRemainingMb) {
    this.rootView = rootView;
    this.batteryCharge = batteryCharge;
    this.batteryTemperature = batteryTemperature;
    this.column1End = column1End;
    this.column2 = column2;
    this.column3 = column3;
    this.flightMode = flightMode;
    this.healthStatusView = healthStatusView;
    this.homePointSet = homePointSet;
    this.rcBatteryCharge = rcBatteryCharge;
    this.rcFlightMode = rcFlightMode;
    this.sdRemainingMb = sdRemainingMb;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPreFlightStatusesBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching, so the root has no
    // container layout params until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPreFlightStatusesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root, which bind expects; parent is
    // only used for layout params here and must be non-null when attachToParent is true, because
    // addView is called on it.
    View root = inflater.inflate(R.layout.view_pre_flight_statuses, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPreFlightStatusesBinding bind(@NonNull View rootView) {
    int id;
    // Assigning id before each lookup lets the code after the block report which view failed: if
    // column2 and flightMode are both missing, the block breaks at column2 and the message names
    // column2, since column1End was already found.
    missingId: {
      id = R.id.batteryCharge;
      IconLabelView batteryCharge = ViewBindings.findChildViewById(rootView, id);
      if (batteryCharge == null) {
        break missingId;
      }

      id = R.id.batteryTemperature;
      IconLabelView batteryTemperature = ViewBindings.findChildViewById(rootView, id);
      if (batteryTemperature == null) {
        break missingId;
      }

      id = R.id.column1End;
      Barrier column1End = ViewBindings.findChildViewById(rootView, id);
      if (column1End == null) {
        break missingId;
      }

      id = R.id.column2;
      Barrier column2 = ViewBindings.findChildViewById(rootView, id);
      if (column2 == null) {
        break missingId;
      }

      id = R.id.column3;
      Barrier column3 = ViewBindings.findChildViewById(rootView, id);
      if (column3 == null) {
        break missingId;
      }

      id = R.id.flightMode;
      IconLabelView flightMode = ViewBindings.findChildViewById(rootView, id);
      if (flightMode == null) {
        break missingId;
      }

      id = R.id.healthStatusView;
      PreFlightHealthView healthStatusView = ViewBindings.findChildViewById(rootView, id);
      if (healthStatusView == null) {
        break missingId;
      }

      id = R.id.homePointSet;
      IconLabelView homePointSet = ViewBindings.findChildViewById(rootView, id);
      if (homePointSet == null) {
        break missingId;
      }

      id = R.id.rcBatteryCharge;
      IconLabelView rcBatteryCharge = ViewBindings.findChildViewById(rootView, id);
      if (rcBatteryCharge == null) {
        break missingId;
      }

      id = R.id.rcFlightMode;
      IconLabelView rcFlightMode = ViewBindings.findChildViewById(rootView, id);
      if (rcFlightMode == null) {
        break missingId;
      }

      id = R.id.sdRemainingMb;
      IconLabelView sdRemainingMb = ViewBindings.findChildViewById(rootView, id);
      if (sdRemainingMb == null) {
        break missingId;
      }

      // All eleven lookups succeeded; the root is cast to ConstraintLayout, which throws
      // ClassCastException for any other root type.
      return new ViewPreFlightStatusesBinding((ConstraintLayout) rootView, batteryCharge,
          batteryTemperature, column1End, column2, column3, flightMode, healthStatusView,
          homePointSet, rcBatteryCharge, rcFlightMode, sdRemainingMb);
    }
    // Resolves the int left in id to its full package:id/name string, so the thrown message names
    // the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
