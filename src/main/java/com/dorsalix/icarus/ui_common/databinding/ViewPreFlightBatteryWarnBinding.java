/*
 * Holds typed references to the six child views of the battery-warning layout, so callers can
 * reach them without doing their own ID lookups. Either inflate method builds the view tree and
 * passes its root to bind. bind looks up every required child by ID and stops at the first one it
 * cannot find. If all are found, it packs them and the root into an instance whose fields never
 * change. Instances come only from bind, so every field of a binding is non-null.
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

import com.dorsalix.icarus.ui_common.NumberSelectorView;
import com.dorsalix.icarus.ui_common.R;

public final class ViewPreFlightBatteryWarnBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to ConstraintLayout, so a root of any
   * other type throws ClassCastException instead of the missing-view error.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView batteryCriticalLabel;

  @NonNull
  public final TextView batteryCriticalRangeLabel;

  @NonNull
  public final NumberSelectorView batteryCriticalSelector;

  @NonNull
  public final TextView batteryWarnLabel;

  @NonNull
  public final TextView batteryWarnRangeLabel;

  @NonNull
  public final NumberSelectorView batteryWarnSelector;

  /**
   * Private, so the only caller is bind, and only after all six lookups succeed.
   */
  private ViewPreFlightBatteryWarnBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView batteryCriticalLabel, @NonNull TextView batteryCriticalRangeLabel,
      @NonNull NumberSelectorView batteryCriticalSelector, @NonNull TextView batteryWarnLabel,
      @NonNull TextView batteryWarnRangeLabel, @NonNull NumberSelectorView batteryWarnSelector) {
    this.rootView = rootView;
    this.batteryCriticalLabel = batteryCriticalLabel;
    this.batteryCriticalRangeLabel = batteryCriticalRangeLabel;
    this.batteryCriticalSelector = batteryCriticalSelector;
    this.batteryWarnLabel = batteryWarnLabel;
    this.batteryWarnRangeLabel = batteryWarnRangeLabel;
    this.batteryWarnSelector = batteryWarnSelector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPreFlightBatteryWarnBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is no container to take layout params from, and nothing to attach to.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPreFlightBatteryWarnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, even when attaching is requested. The parent only
    // supplies layout params, and the inflater returns the new root itself, which is what bind
    // needs.
    View root = inflater.inflate(R.layout.view_pre_flight_battery_warn, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPreFlightBatteryWarnBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // A failed lookup breaks out with id still set and skips the return. Lookups run in
    // alphabetical ID order, so when several views are absent only the first is reported. Example:
    // batteryCriticalLabel is found but batteryCriticalRangeLabel is not, so the break leaves id =
    // R.id.batteryCriticalRangeLabel.
    missingId: {
      id = R.id.batteryCriticalLabel;
      TextView batteryCriticalLabel = ViewBindings.findChildViewById(rootView, id);
      if (batteryCriticalLabel == null) {
        break missingId;
      }

      id = R.id.batteryCriticalRangeLabel;
      TextView batteryCriticalRangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (batteryCriticalRangeLabel == null) {
        break missingId;
      }

      id = R.id.batteryCriticalSelector;
      NumberSelectorView batteryCriticalSelector = ViewBindings.findChildViewById(rootView, id);
      if (batteryCriticalSelector == null) {
        break missingId;
      }

      id = R.id.batteryWarnLabel;
      TextView batteryWarnLabel = ViewBindings.findChildViewById(rootView, id);
      if (batteryWarnLabel == null) {
        break missingId;
      }

      id = R.id.batteryWarnRangeLabel;
      TextView batteryWarnRangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (batteryWarnRangeLabel == null) {
        break missingId;
      }

      id = R.id.batteryWarnSelector;
      NumberSelectorView batteryWarnSelector = ViewBindings.findChildViewById(rootView, id);
      if (batteryWarnSelector == null) {
        break missingId;
      }

      return new ViewPreFlightBatteryWarnBinding((ConstraintLayout) rootView, batteryCriticalLabel,
          batteryCriticalRangeLabel, batteryCriticalSelector, batteryWarnLabel,
          batteryWarnRangeLabel, batteryWarnSelector);
    }
    // Reached only through a break. getResourceName turns the numeric ID into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
