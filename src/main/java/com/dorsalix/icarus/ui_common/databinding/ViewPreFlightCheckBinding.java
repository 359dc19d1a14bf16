/*
 * Binds the pre-flight check layout's root to ten typed children: four composite pre-flight views,
 * two SelectableValueView selectors, one Barrier and three plain separator Views. inflate builds
 * the tree from R.layout.view_pre_flight_check and hands the root to bind. bind looks up each
 * child by ID in a fixed alphabetical order and throws, naming the first ID it cannot find.
 * Otherwise it returns an instance with every field set. Callers reach the child components
 * through the public final fields and the container through getRoot.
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

import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightBatteryWarns;
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightDistancesView;
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightPerceptionSettingsView;
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightStatusesView;
import com.dorsalix.icarus.ui_common.pre_flight_check.SelectableValueView;

public final class ViewPreFlightCheckBinding implements ViewBinding {
  /**
   * Set only from the view passed to bind, after that view has been cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the custom view class. If the layout placed a different view type under this ID, the
   * assignment in bind would throw ClassCastException rather than report a missing view.
   */
  @NonNull
  public final PreFlightBatteryWarns batteryWarnView;

  @NonNull
  public final PreFlightDistancesView distancesView;

  @NonNull
  public final SelectableValueView lostActionSelector;

  /**
   * A ConstraintLayout Barrier is itself a View in the tree, so it is looked up and required like
   * every other child, even though it draws nothing.
   */
  @NonNull
  public final Barrier midBottomBarrier;

  @NonNull
  public final PreFlightPerceptionSettingsView perceptionView;

  @NonNull
  public final SelectableValueView rcControlModeSelector;

  /**
   * Typed as plain View, so any View subclass under this ID binds, but only View methods are
   * reachable through the field.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final View separatorVertical;

  @NonNull
  public final View statusesSeparator;

  @NonNull
  public final PreFlightStatusesView statusesView;

  /**
   * Private and called only from bind once all ten lookups have succeeded, so no field is ever
   * null.
   */
  private ViewPreFlightCheckBinding(@NonNull ConstraintLayout rootView,
      @NonNull PreFlightBatteryWarns batteryWarnView,
      @NonNull PreFlightDistancesView distancesView,
      @NonNull SelectableValueView lostActionSelector, @NonNull Barrier midBottomBarrier,
      @NonNull PreFlightPerceptionSettingsView perceptionView,
      @NonNull SelectableValueView rcControlModeSelector, @NonNull View separator,
      @NonNull View separatorVertical, @NonNull View statusesSeparator,
      @NonNull PreFlightStatusesView statusesView) {
    this.rootView = rootView;
    this.batteryWarnView = batteryWarnView;
    this.distancesView = distancesView;
    this.lostActionSelector = lostActionSelector;
    this.midBottomBarrier = midBottomBarrier;
    this.perceptionView = perceptionView;
    this.rcControlModeSelector = rcControlModeSelector;
    this.separator = separator;
    this.separatorVertical = separatorVertical;
    this.statusesSeparator = statusesSeparator;
    this.statusesView = statusesView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPreFlightCheckBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment, so the returned root has
    // no parent yet.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPreFlightCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the parent only shapes the root's layout params. The
    // returned view is the new root, which bind requires.
    View root = inflater.inflate(R.layout.view_pre_flight_check, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPreFlightCheckBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Any null lookup breaks out of this block with id naming that view, and the return below is
    // skipped. Example: distancesView is found but lostActionSelector is not, so the break leaves
    // id = R.id.lostActionSelector. The later views are then never checked.
    missingId: {
      id = R.id.batteryWarnView;
      PreFlightBatteryWarns batteryWarnView = ViewBindings.findChildViewById(rootView, id);
      if (batteryWarnView == null) {
        break missingId;
      }

      id = R.id.distancesView;
      PreFlightDistancesView distancesView = ViewBindings.findChildViewById(rootView, id);
      if (distancesView == null) {
        break missingId;
      }

      id = R.id.lostActionSelector;
      SelectableValueView lostActionSelector = ViewBindings.findChildViewById(rootView, id);
      if (lostActionSelector == null) {
        break missingId;
      }

      // The Barrier is checked just like the composite views, so a layout without this ID fails
      // here even after the first three lookups succeeded.
      id = R.id.midBottomBarrier;
      Barrier midBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (midBottomBarrier == null) {
        break missingId;
      }

      id = R.id.perceptionView;
      PreFlightPerceptionSettingsView perceptionView = ViewBindings.findChildViewById(rootView, id);
      if (perceptionView == null) {
        break missingId;
      }

      id = R.id.rcControlModeSelector;
      SelectableValueView rcControlModeSelector = ViewBindings.findChildViewById(rootView, id);
      if (rcControlModeSelector == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.separatorVertical;
      View separatorVertical = ViewBindings.findChildViewById(rootView, id);
      if (separatorVertical == null) {
        break missingId;
      }

      id = R.id.statusesSeparator;
      View statusesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (statusesSeparator == null) {
        break missingId;
      }

      id = R.id.statusesView;
      PreFlightStatusesView statusesView = ViewBindings.findChildViewById(rootView, id);
      if (statusesView == null) {
        break missingId;
      }

      // The cast runs only after every lookup succeeds. A root that is not a ConstraintLayout
      // therefore throws ClassCastException here, not the missing-view error.
      return new ViewPreFlightCheckBinding((ConstraintLayout) rootView, batteryWarnView,
          distancesView, lostActionSelector, midBottomBarrier, perceptionView,
          rcControlModeSelector, separator, separatorVertical, statusesSeparator, statusesView);
    }
    // Only reached through a break. The resource name of the failed ID goes into the message, in
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
