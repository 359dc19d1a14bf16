/*
 * Gives typed access to the views of the flight-path execution layout. inflate creates
 * R.layout.view_flight_path_executing and then calls bind, which can also be used directly on an
 * existing view tree. bind resolves twelve child views by id, one after another, and builds the
 * binding only when all of them exist; the first missing one ends the search with an exception
 * naming it. The caller then reads the views from the public final fields and the root from
 * getRoot.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ConfirmHoldButton;
import com.dorsalix.icarus.ui_missions.R;

public final class ViewFlightPathExecutingBinding implements ViewBinding {
  /**
   * The root view given to bind, stored as ConstraintLayout and exposed only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConfirmHoldButton flightPathExecutingConfirmSlider;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final Group slideToStopGroup;

  @NonNull
  public final Barrier statusBarrier;

  @NonNull
  public final TextView statusCompleted;

  @NonNull
  public final TextView statusFailed;

  @NonNull
  public final Group statusGroup;

  @NonNull
  public final TextView statusInProgress;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final ImageView stopButton;

  @NonNull
  public final TextView titleLabel;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Private so that instances come only from bind, which passes nothing here until every lookup
   * has succeeded; all fields are therefore non-null.
   */
  private ViewFlightPathExecutingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConfirmHoldButton flightPathExecutingConfirmSlider, @NonNull ImageView icon,
      @NonNull Group slideToStopGroup, @NonNull Barrier statusBarrier,
      @NonNull TextView statusCompleted, @NonNull TextView statusFailed,
      @NonNull Group statusGroup, @NonNull TextView statusInProgress,
      @NonNull TextView statusLabel, @NonNull ImageView stopButton, @NonNull TextView titleLabel,
      @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.flightPathExecutingConfirmSlider = flightPathExecutingConfirmSlider;
    this.icon = icon;
    this.slideToStopGroup = slideToStopGroup;
    this.statusBarrier = statusBarrier;
    this.statusCompleted = statusCompleted;
    this.statusFailed = statusFailed;
    this.statusGroup = statusGroup;
    this.statusInProgress = statusInProgress;
    this.statusLabel = statusLabel;
    this.stopButton = stopButton;
    this.titleLabel = titleLabel;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewFlightPathExecutingBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, leaving the caller to place getRoot() in a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewFlightPathExecutingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout root, while the
    // parent still supplies its layout params; the optional addView below does the attaching.
    View root = inflater.inflate(R.layout.view_flight_path_executing, parent, false);
    // A true attachToParent needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewFlightPathExecutingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is written before every lookup, so after a break it holds the id of the view that was not
    // found. Lookups run in declaration order: if both statusFailed and titleLabel are absent,
    // statusFailed is reported.
    missingId: {
      id = R.id.flightPathExecutingConfirmSlider;
      // findChildViewById yields null when nothing with this id exists under rootView, which is
      // the only case that triggers the break.
      ConfirmHoldButton flightPathExecutingConfirmSlider = ViewBindings.findChildViewById(rootView, id);
      if (flightPathExecutingConfirmSlider == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.slideToStopGroup;
      Group slideToStopGroup = ViewBindings.findChildViewById(rootView, id);
      if (slideToStopGroup == null) {
        break missingId;
      }

      id = R.id.statusBarrier;
      Barrier statusBarrier = ViewBindings.findChildViewById(rootView, id);
      if (statusBarrier == null) {
        break missingId;
      }

      id = R.id.statusCompleted;
      TextView statusCompleted = ViewBindings.findChildViewById(rootView, id);
      if (statusCompleted == null) {
        break missingId;
      }

      id = R.id.statusFailed;
      TextView statusFailed = ViewBindings.findChildViewById(rootView, id);
      if (statusFailed == null) {
        break missingId;
      }

      id = R.id.statusGroup;
      Group statusGroup = ViewBindings.findChildViewById(rootView, id);
      if (statusGroup == null) {
        break missingId;
      }

      id = R.id.statusInProgress;
      TextView statusInProgress = ViewBindings.findChildViewById(rootView, id);
      if (statusInProgress == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.stopButton;
      ImageView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      // Runs only when all twelve lookups found a view; a rootView that is not a ConstraintLayout
      // fails here with ClassCastException.
      return new ViewFlightPathExecutingBinding((ConstraintLayout) rootView,
          flightPathExecutingConfirmSlider, icon, slideToStopGroup, statusBarrier, statusCompleted,
          statusFailed, statusGroup, statusInProgress, statusLabel, stopButton, titleLabel,
          topBarrier);
    }
    // The resource name, not the raw integer id, goes into the message so the missing view can be
    // recognised.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
