/*
 * Holds typed references to the views of the view_pre_flight_obstacle layout, so callers reach
 * them without repeated id lookups. Both inflate overloads build the view tree and pass it to
 * bind. bind looks up each required child by id and stops with an exception at the first one it
 * cannot find. Otherwise it passes the root and all eight children to the private constructor. The
 * root must be a ConstraintLayout, and callers then read the public fields and getRoot.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.pre_flight_check.PerceptionDirectionSettingsView;

/**
 * ViewBinding implementation for view_pre_flight_obstacle.xml layout
 */
public final class ViewPreFlightObstacleBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, and typed as ConstraintLayout because bind
   * casts the root to that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView avoidLabel;

  @NonNull
  public final TextView brakeLabel;

  @NonNull
  public final TextView disabledLabel;

  @NonNull
  public final PerceptionDirectionSettingsView downwardsPerceptionSettings;

  @NonNull
  public final PerceptionDirectionSettingsView horizontalPerceptionSettings;

  /**
   * A ConstraintLayout Barrier positions itself at the edge of the views it references and shows
   * no content of its own, but bind still requires it to exist.
   */
  @NonNull
  public final Barrier statusBarrier;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final PerceptionDirectionSettingsView upwardsPerceptionSettings;

  private ViewPreFlightObstacleBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView avoidLabel, @NonNull TextView brakeLabel, @NonNull TextView disabledLabel,
      @NonNull PerceptionDirectionSettingsView downwardsPerceptionSettings,
      @NonNull PerceptionDirectionSettingsView horizontalPerceptionSettings,
      @NonNull Barrier statusBarrier, @NonNull TextView titleLabel,
      @NonNull PerceptionDirectionSettingsView upwardsPerceptionSettings) {
    this.rootView = rootView;
    this.avoidLabel = avoidLabel;
    this.brakeLabel = brakeLabel;
    this.disabledLabel = disabledLabel;
    this.downwardsPerceptionSettings = downwardsPerceptionSettings;
    this.horizontalPerceptionSettings = horizontalPerceptionSettings;
    this.statusBarrier = statusBarrier;
    this.titleLabel = titleLabel;
    this.upwardsPerceptionSettings = upwardsPerceptionSettings;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPreFlightObstacleBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPreFlightObstacleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root that bind needs, while a non-null
    // parent still supplies matching layout params; when attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.view_pre_flight_obstacle, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPreFlightObstacleBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before its lookup, so after a break id still names the first view
    // not found; the checks run in field order, so if brakeLabel and titleLabel are both missing,
    // the message names brakeLabel.
    missingId: {
      id = R.id.avoidLabel;
      TextView avoidLabel = ViewBindings.findChildViewById(rootView, id);
      if (avoidLabel == null) {
        break missingId;
      }

      id = R.id.brakeLabel;
      TextView brakeLabel = ViewBindings.findChildViewById(rootView, id);
      if (brakeLabel == null) {
        break missingId;
      }

      id = R.id.disabledLabel;
      TextView disabledLabel = ViewBindings.findChildViewById(rootView, id);
      if (disabledLabel == null) {
        break missingId;
      }

      id = R.id.downwardsPerceptionSettings;
      PerceptionDirectionSettingsView downwardsPerceptionSettings = ViewBindings.findChildViewById(rootView, id);
      if (downwardsPerceptionSettings == null) {
        break missingId;
      }

      id = R.id.horizontalPerceptionSettings;
      PerceptionDirectionSettingsView horizontalPerceptionSettings = ViewBindings.findChildViewById(rootView, id);
      if (horizontalPerceptionSettings == null) {
        break missingId;
      }

      id = R.id.statusBarrier;
      Barrier statusBarrier = ViewBindings.findChildViewById(rootView, id);
      if (statusBarrier == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.upwardsPerceptionSettings;
      PerceptionDirectionSettingsView upwardsPerceptionSettings = ViewBindings.findChildViewById(rootView, id);
      if (upwardsPerceptionSettings == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; the cast throws ClassCastException if the
      // root is some other view type.
      return new ViewPreFlightObstacleBinding((ConstraintLayout) rootView, avoidLabel, brakeLabel,
          disabledLabel, downwardsPerceptionSettings, horizontalPerceptionSettings, statusBarrier,
          titleLabel, upwardsPerceptionSettings);
    }
    // getResourceName turns the int id back into its package:id/name form, so the message names
    // the missing view, for example id/avoidLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
