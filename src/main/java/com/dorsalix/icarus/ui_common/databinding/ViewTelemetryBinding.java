/*
 * Binds the view_telemetry layout, giving typed access to its ConstraintLayout root, thirteen
 * children found by ID and a container field that is the root itself. The children include eight
 * TelemetryCellView instances, a compass, a gimbal pitch view, a heading label, a barrier and a
 * spacer. Each inflate overload builds the tree and passes it to bind. bind resolves the children
 * in a fixed order and throws a NullPointerException naming the first one it cannot find.
 * Otherwise it builds a binding whose fields are all non-null and fixed for its lifetime.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.CompassView;
import com.dorsalix.icarus.ui_common.GimbalPitchView;
import com.dorsalix.icarus.ui_common.OutlinedTextView;
import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.TelemetryCellView;

public final class ViewTelemetryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * One of eight TelemetryCellView fields. Each is a separately found instance of the same class,
   * so callers tell them apart only by which field they read.
   */
  @NonNull
  public final TelemetryCellView aslAltView;

  @NonNull
  public final CompassView compassView;

  /**
   * Not looked up by ID: bind assigns the root cast to ConstraintLayout, so this and getRoot() are
   * the same view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final GimbalPitchView gimbalPitchView;

  @NonNull
  public final OutlinedTextView headingLabel;

  @NonNull
  public final TelemetryCellView homeDistanceView;

  @NonNull
  public final TelemetryCellView homeHeightView;

  @NonNull
  public final TelemetryCellView horizontalSpeedView;

  /**
   * A ConstraintLayout Barrier, whose position follows the outermost edge of the views it
   * references.
   */
  @NonNull
  public final Barrier leftTelemetryBarrier;

  @NonNull
  public final TelemetryCellView lrfView;

  @NonNull
  public final TelemetryCellView rcDistanceView;

  /**
   * A Space widget that takes up layout room without drawing anything.
   */
  @NonNull
  public final Space spaceAfterCompass;

  @NonNull
  public final TelemetryCellView verticalSpeedView;

  @NonNull
  public final TelemetryCellView windView;

  /**
   * Private, so every instance comes from bind after all thirteen lookups have succeeded.
   */
  private ViewTelemetryBinding(@NonNull ConstraintLayout rootView,
      @NonNull TelemetryCellView aslAltView, @NonNull CompassView compassView,
      @NonNull ConstraintLayout container, @NonNull GimbalPitchView gimbalPitchView,
      @NonNull OutlinedTextView headingLabel, @NonNull TelemetryCellView homeDistanceView,
      @NonNull TelemetryCellView homeHeightView, @NonNull TelemetryCellView horizontalSpeedView,
      @NonNull Barrier leftTelemetryBarrier, @NonNull TelemetryCellView lrfView,
      @NonNull TelemetryCellView rcDistanceView, @NonNull Space spaceAfterCompass,
      @NonNull TelemetryCellView verticalSpeedView, @NonNull TelemetryCellView windView) {
    this.rootView = rootView;
    this.aslAltView = aslAltView;
    this.compassView = compassView;
    this.container = container;
    this.gimbalPitchView = gimbalPitchView;
    this.headingLabel = headingLabel;
    this.homeDistanceView = homeDistanceView;
    this.homeHeightView = homeHeightView;
    this.horizontalSpeedView = horizontalSpeedView;
    this.leftTelemetryBarrier = leftTelemetryBarrier;
    this.lrfView = lrfView;
    this.rcDistanceView = rcDistanceView;
    this.spaceAfterCompass = spaceAfterCompass;
    this.verticalSpeedView = verticalSpeedView;
    this.windView = windView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTelemetryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTelemetryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against parent so its LayoutParams match, but attached by addView only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.view_telemetry, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTelemetryBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // A failed lookup skips the return below and leaves id at the ID just tried, which the message
    // after the block uses.
    missingId: {
      id = R.id.aslAltView;
      TelemetryCellView aslAltView = ViewBindings.findChildViewById(rootView, id);
      if (aslAltView == null) {
        break missingId;
      }

      id = R.id.compassView;
      CompassView compassView = ViewBindings.findChildViewById(rootView, id);
      if (compassView == null) {
        break missingId;
      }

      // The cast sits between the compassView and gimbalPitchView lookups. A missing aslAltView or
      // compassView is reported as a missing view whatever the root's type. Once both are found, a
      // root that is not a ConstraintLayout throws ClassCastException here, before any later child
      // is checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.gimbalPitchView;
      GimbalPitchView gimbalPitchView = ViewBindings.findChildViewById(rootView, id);
      if (gimbalPitchView == null) {
        break missingId;
      }

      id = R.id.headingLabel;
      OutlinedTextView headingLabel = ViewBindings.findChildViewById(rootView, id);
      if (headingLabel == null) {
        break missingId;
      }

      id = R.id.homeDistanceView;
      TelemetryCellView homeDistanceView = ViewBindings.findChildViewById(rootView, id);
      if (homeDistanceView == null) {
        break missingId;
      }

      id = R.id.homeHeightView;
      TelemetryCellView homeHeightView = ViewBindings.findChildViewById(rootView, id);
      if (homeHeightView == null) {
        break missingId;
      }

      id = R.id.horizontalSpeedView;
      TelemetryCellView horizontalSpeedView = ViewBindings.findChildViewById(rootView, id);
      if (horizontalSpeedView == null) {
        break missingId;
      }

      id = R.id.leftTelemetryBarrier;
      Barrier leftTelemetryBarrier = ViewBindings.findChildViewById(rootView, id);
      if (leftTelemetryBarrier == null) {
        break missingId;
      }

      id = R.id.lrfView;
      TelemetryCellView lrfView = ViewBindings.findChildViewById(rootView, id);
      if (lrfView == null) {
        break missingId;
      }

      id = R.id.rcDistanceView;
      TelemetryCellView rcDistanceView = ViewBindings.findChildViewById(rootView, id);
      if (rcDistanceView == null) {
        break missingId;
      }

      id = R.id.spaceAfterCompass;
      Space spaceAfterCompass = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterCompass == null) {
        break missingId;
      }

      id = R.id.verticalSpeedView;
      TelemetryCellView verticalSpeedView = ViewBindings.findChildViewById(rootView, id);
      if (verticalSpeedView == null) {
        break missingId;
      }

      id = R.id.windView;
      TelemetryCellView windView = ViewBindings.findChildViewById(rootView, id);
      if (windView == null) {
        break missingId;
      }

      // rootView and container are the same object, passed twice so that getRoot and the container
      // field both return it.
      return new ViewTelemetryBinding((ConstraintLayout) rootView, aslAltView, compassView,
          container, gimbalPitchView, headingLabel, homeDistanceView, homeHeightView,
          horizontalSpeedView, leftTelemetryBarrier, lrfView, rcDistanceView, spaceAfterCompass,
          verticalSpeedView, windView);
    }
    // e.g. "com.dorsalix.icarus.ui_common:id/windView" when only the last lookup fails.
    String missingId = rootView.getResources().getResourceName(id);
    // The error is a NullPointerException, so callers that inflate a layout lacking any of the
    // thirteen IDs fail at binding time, not at a later field access.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
