/*
 * Gives typed references to the views of the view_top_panel layout: mostly custom status widgets,
 * plus a few ImageViews, a TextView and a nested widgetsContainer layout. Both inflate overloads
 * inflate that layout and pass the result to bind. bind looks up the children in order, stops at
 * the first absent id and reports it by resource name. The root is exposed both by getRoot and as
 * the container field, and every reference is fixed when the private constructor runs.
 */
package com.dorsalix.icarus.ui_screen_autofly.databinding;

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

import com.dorsalix.icarus.ui_common.BatteryView;
import com.dorsalix.icarus.ui_common.DeviceHealthStatusView;
import com.dorsalix.icarus.ui_common.GpsSignalView;
import com.dorsalix.icarus.ui_common.IotInfoView;
import com.dorsalix.icarus.ui_common.RcLteSignalView;
import com.dorsalix.icarus.ui_common.RemainingFlightTimeView;
import com.dorsalix.icarus.ui_common.SystemStatusView;
import com.dorsalix.icarus.ui_missions.views.MissionTitleGeofenceView;
import com.dorsalix.icarus.ui_screen_autofly.R;

public final class ViewTopPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView airSenseWidget;

  @NonNull
  public final BatteryView batteryWidget;

  /**
   * Same object as rootView, taken from the root by cast in bind rather than found by id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final DeviceHealthStatusView deviceHealthAndStatusWidget;

  @NonNull
  public final TextView disconnectedLabel;

  @NonNull
  public final MissionTitleGeofenceView geofenceStateView;

  @NonNull
  public final GpsSignalView gpsSignalWidget;

  @NonNull
  public final IotInfoView iotStatusView;

  @NonNull
  public final ImageView networkSignalView;

  @NonNull
  public final RcLteSignalView rcSignalWidget;

  @NonNull
  public final RemainingFlightTimeView remainingFlightTimeWidget;

  @NonNull
  public final ImageView simulatorIndicatorWidget;

  @NonNull
  public final SystemStatusView systemStatusWidget;

  /**
   * Unlike container, this is a separate layout inside the root, found by R.id.widgetsContainer,
   * and its absence makes bind throw.
   */
  @NonNull
  public final ConstraintLayout widgetsContainer;

  /**
   * Called only from bind once every looked-up child is non-null. It stores each reference
   * unchanged.
   */
  private ViewTopPanelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView airSenseWidget,
      @NonNull BatteryView batteryWidget, @NonNull ConstraintLayout container,
      @NonNull DeviceHealthStatusView deviceHealthAndStatusWidget,
      @NonNull TextView disconnectedLabel, @NonNull MissionTitleGeofenceView geofenceStateView,
      @NonNull GpsSignalView gpsSignalWidget, @NonNull IotInfoView iotStatusView,
      @NonNull ImageView networkSignalView, @NonNull RcLteSignalView rcSignalWidget,
      @NonNull RemainingFlightTimeView remainingFlightTimeWidget,
      @NonNull ImageView simulatorIndicatorWidget, @NonNull SystemStatusView systemStatusWidget,
      @NonNull ConstraintLayout widgetsContainer) {
    this.rootView = rootView;
    this.airSenseWidget = airSenseWidget;
    this.batteryWidget = batteryWidget;
    this.container = container;
    this.deviceHealthAndStatusWidget = deviceHealthAndStatusWidget;
    this.disconnectedLabel = disconnectedLabel;
    this.geofenceStateView = geofenceStateView;
    this.gpsSignalWidget = gpsSignalWidget;
    this.iotStatusView = iotStatusView;
    this.networkSignalView = networkSignalView;
    this.rcSignalWidget = rcSignalWidget;
    this.remainingFlightTimeWidget = remainingFlightTimeWidget;
    this.simulatorIndicatorWidget = simulatorIndicatorWidget;
    this.systemStatusWidget = systemStatusWidget;
    this.widgetsContainer = widgetsContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTopPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTopPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates unattached and adds the root afterwards, so the result is the layout root and not
    // the parent. When attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.view_top_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Children are searched in declaration order and the labeled block ends at the first null
   * result, so at most one missing view is reported per call even if several are absent.
   */
  @NonNull
  public static ViewTopPanelBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.airSenseWidget;
      ImageView airSenseWidget = ViewBindings.findChildViewById(rootView, id);
      if (airSenseWidget == null) {
        break missingId;
      }

      id = R.id.batteryWidget;
      BatteryView batteryWidget = ViewBindings.findChildViewById(rootView, id);
      if (batteryWidget == null) {
        break missingId;
      }

      // The root doubles as container, so it has no id check. A root that is not a
      // ConstraintLayout throws ClassCastException here, after airSenseWidget and batteryWidget
      // were found and before the remaining lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.deviceHealthAndStatusWidget;
      DeviceHealthStatusView deviceHealthAndStatusWidget = ViewBindings.findChildViewById(rootView, id);
      if (deviceHealthAndStatusWidget == null) {
        break missingId;
      }

      id = R.id.disconnectedLabel;
      TextView disconnectedLabel = ViewBindings.findChildViewById(rootView, id);
      if (disconnectedLabel == null) {
        break missingId;
      }

      id = R.id.geofenceStateView;
      MissionTitleGeofenceView geofenceStateView = ViewBindings.findChildViewById(rootView, id);
      if (geofenceStateView == null) {
        break missingId;
      }

      id = R.id.gpsSignalWidget;
      GpsSignalView gpsSignalWidget = ViewBindings.findChildViewById(rootView, id);
      if (gpsSignalWidget == null) {
        break missingId;
      }

      id = R.id.iotStatusView;
      IotInfoView iotStatusView = ViewBindings.findChildViewById(rootView, id);
      if (iotStatusView == null) {
        break missingId;
      }

      id = R.id.networkSignalView;
      ImageView networkSignalView = ViewBindings.findChildViewById(rootView, id);
      if (networkSignalView == null) {
        break missingId;
      }

      id = R.id.rcSignalWidget;
      RcLteSignalView rcSignalWidget = ViewBindings.findChildViewById(rootView, id);
      if (rcSignalWidget == null) {
        break missingId;
      }

      id = R.id.remainingFlightTimeWidget;
      RemainingFlightTimeView remainingFlightTimeWidget = ViewBindings.findChildViewById(rootView, id);
      if (remainingFlightTimeWidget == null) {
        break missingId;
      }

      id = R.id.simulatorIndicatorWidget;
      ImageView simulatorIndicatorWidget = ViewBindings.findChildViewById(rootView, id);
      if (simulatorIndicatorWidget == null) {
        break missingId;
      }

      id = R.id.systemStatusWidget;
      SystemStatusView systemStatusWidget = ViewBindings.findChildViewById(rootView, id);
      if (systemStatusWidget == null) {
        break missingId;
      }

      id = R.id.widgetsContainer;
      ConstraintLayout widgetsContainer = ViewBindings.findChildViewById(rootView, id);
      if (widgetsContainer == null) {
        break missingId;
      }

      // Repeats the cast already done for container, so it cannot fail at this point.
      return new ViewTopPanelBinding((ConstraintLayout) rootView, airSenseWidget, batteryWidget,
          container, deviceHealthAndStatusWidget, disconnectedLabel, geofenceStateView,
          gpsSignalWidget, iotStatusView, networkSignalView, rcSignalWidget,
          remainingFlightTimeWidget, simulatorIndicatorWidget, systemStatusWidget, widgetsContainer);
    }
    // Reached only by a break. For example, if the lookups up to gpsSignalWidget succeed but
    // iotStatusView is absent, id equals R.id.iotStatusView and getResourceName gives its full
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
