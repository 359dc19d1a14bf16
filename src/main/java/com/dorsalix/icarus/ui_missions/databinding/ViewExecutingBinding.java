/*
 * Holds typed references to the views of the executing-mission layout, so callers can reach each
 * one without repeated lookups. An instance comes either from inflate, which builds
 * R.layout.view_executing and then binds it, or from bind, when the view tree already exists. bind
 * looks up fourteen child views by id in a fixed order and passes them to the private constructor
 * only if every one is found; otherwise it throws and no binding is created. The result exposes
 * those views as final public fields and the ConstraintLayout root through getRoot.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ConfirmHoldButton;
import com.dorsalix.icarus.ui_common.WaypointCommentView;
import com.dorsalix.icarus.ui_missions.R;

public final class ViewExecutingBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot; it is the same view object that was passed to
   * bind, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConfirmHoldButton executingConfirmSlider;

  @NonNull
  public final ImageView pauseResumeButton;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button restartButton1;

  @NonNull
  public final Button restartButton2;

  @NonNull
  public final ConstraintLayout restartFromContainer;

  @NonNull
  public final TextView restartFromDescription;

  @NonNull
  public final TextView restartFromLabel;

  @NonNull
  public final ImageView restartResumeButton;

  @NonNull
  public final Group slideToStopGroup;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final Barrier stopBarrier;

  @NonNull
  public final ImageView stopButton;

  @NonNull
  public final WaypointCommentView waypointCommentLabel;

  /**
   * Only bind calls this constructor, and only after every lookup returned non-null, so no field
   * of an existing instance can be null.
   */
  private ViewExecutingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConfirmHoldButton executingConfirmSlider, @NonNull ImageView pauseResumeButton,
      @NonNull ProgressBar progressBar, @NonNull Button restartButton1,
      @NonNull Button restartButton2, @NonNull ConstraintLayout restartFromContainer,
      @NonNull TextView restartFromDescription, @NonNull TextView restartFromLabel,
      @NonNull ImageView restartResumeButton, @NonNull Group slideToStopGroup,
      @NonNull TextView statusLabel, @NonNull Barrier stopBarrier, @NonNull ImageView stopButton,
      @NonNull WaypointCommentView waypointCommentLabel) {
    this.rootView = rootView;
    this.executingConfirmSlider = executingConfirmSlider;
    this.pauseResumeButton = pauseResumeButton;
    this.progressBar = progressBar;
    this.restartButton1 = restartButton1;
    this.restartButton2 = restartButton2;
    this.restartFromContainer = restartFromContainer;
    this.restartFromDescription = restartFromDescription;
    this.restartFromLabel = restartFromLabel;
    this.restartResumeButton = restartResumeButton;
    this.slideToStopGroup = slideToStopGroup;
    this.statusLabel = statusLabel;
    this.stopBarrier = stopBarrier;
    this.stopButton = stopButton;
    this.waypointCommentLabel = waypointCommentLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewExecutingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater ignores the root element's layout params and attaches nothing,
    // so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewExecutingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root from it;
    // attaching is done by hand below because inflating with attach set to true returns the
    // parent, and bind needs the layout's own root.
    View root = inflater.inflate(R.layout.view_executing, parent, false);
    // When attachToParent is true, parent must be non-null for addView to be called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewExecutingBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Each step assigns id before its lookup, so when a lookup returns null and break leaves the
    // block, id still names that view. The order is fixed: with restartButton1 and stopButton both
    // absent, the message names restartButton1.
    missingId: {
      id = R.id.executingConfirmSlider;
      // findChildViewById returns null when no view with this id is found under rootView; its
      // generic return type lets the result go straight into the expected widget type.
      ConfirmHoldButton executingConfirmSlider = ViewBindings.findChildViewById(rootView, id);
      if (executingConfirmSlider == null) {
        break missingId;
      }

      id = R.id.pauseResumeButton;
      ImageView pauseResumeButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseResumeButton == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.restartButton1;
      Button restartButton1 = ViewBindings.findChildViewById(rootView, id);
      if (restartButton1 == null) {
        break missingId;
      }

      id = R.id.restartButton2;
      Button restartButton2 = ViewBindings.findChildViewById(rootView, id);
      if (restartButton2 == null) {
        break missingId;
      }

      id = R.id.restartFromContainer;
      ConstraintLayout restartFromContainer = ViewBindings.findChildViewById(rootView, id);
      if (restartFromContainer == null) {
        break missingId;
      }

      id = R.id.restartFromDescription;
      TextView restartFromDescription = ViewBindings.findChildViewById(rootView, id);
      if (restartFromDescription == null) {
        break missingId;
      }

      id = R.id.restartFromLabel;
      TextView restartFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (restartFromLabel == null) {
        break missingId;
      }

      id = R.id.restartResumeButton;
      ImageView restartResumeButton = ViewBindings.findChildViewById(rootView, id);
      if (restartResumeButton == null) {
        break missingId;
      }

      id = R.id.slideToStopGroup;
      Group slideToStopGroup = ViewBindings.findChildViewById(rootView, id);
      if (slideToStopGroup == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.stopBarrier;
      Barrier stopBarrier = ViewBindings.findChildViewById(rootView, id);
      if (stopBarrier == null) {
        break missingId;
      }

      id = R.id.stopButton;
      ImageView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.waypointCommentLabel;
      WaypointCommentView waypointCommentLabel = ViewBindings.findChildViewById(rootView, id);
      if (waypointCommentLabel == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ViewExecutingBinding((ConstraintLayout) rootView, executingConfirmSlider,
          pauseResumeButton, progressBar, restartButton1, restartButton2, restartFromContainer,
          restartFromDescription, restartFromLabel, restartResumeButton, slideToStopGroup,
          statusLabel, stopBarrier, stopButton, waypointCommentLabel);
    }
    // getResourceName turns the numeric id into its full package:type/entry name so the exception
    // message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
