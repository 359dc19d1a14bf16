/*
 * Gives typed references to the views of the view_right_panel layout, among them ImageView
 * buttons, a TextView timer, a ProgressRingView and two spacer Views. Both inflate overloads
 * inflate that layout and pass it to bind. bind looks up the children one by one, stops at the
 * first absent id and names it in a NullPointerException. The root is exposed twice, through
 * getRoot and as the container field, and all references are fixed when the private constructor
 * runs.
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

import com.dorsalix.icarus.ui_common.ProgressRingView;
import com.dorsalix.icarus.ui_screen_autofly.R;

public final class ViewRightPanelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final View bottomQuarterSpacer;

  @NonNull
  public final ImageView cameraSettingsButton;

  @NonNull
  public final ImageView captureButton;

  @NonNull
  public final ImageView captureErrorIcon;

  /**
   * Same object as rootView. bind takes it from the root by cast rather than by an id lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView hideShowButton;

  @NonNull
  public final ImageView photoVideoSwitchButton;

  @NonNull
  public final ProgressRingView progressRingView;

  @NonNull
  public final TextView recordingTimer;

  @NonNull
  public final ImageView returnHomeButton;

  @NonNull
  public final ImageView takeOffButton;

  @NonNull
  public final View topQuarterSpacer;

  @NonNull
  public final ImageView warningButton;

  /**
   * Reached only from bind once every looked-up child is non-null. The arguments are stored as
   * given.
   */
  private ViewRightPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomQuarterSpacer, @NonNull ImageView cameraSettingsButton,
      @NonNull ImageView captureButton, @NonNull ImageView captureErrorIcon,
      @NonNull ConstraintLayout container, @NonNull ImageView hideShowButton,
      @NonNull ImageView photoVideoSwitchButton, @NonNull ProgressRingView progressRingView,
      @NonNull TextView recordingTimer, @NonNull ImageView returnHomeButton,
      @NonNull ImageView takeOffButton, @NonNull View topQuarterSpacer,
      @NonNull ImageView warningButton) {
    this.rootView = rootView;
    this.bottomQuarterSpacer = bottomQuarterSpacer;
    this.cameraSettingsButton = cameraSettingsButton;
    this.captureButton = captureButton;
    this.captureErrorIcon = captureErrorIcon;
    this.container = container;
    this.hideShowButton = hideShowButton;
    this.photoVideoSwitchButton = photoVideoSwitchButton;
    this.progressRingView = progressRingView;
    this.recordingTimer = recordingTimer;
    this.returnHomeButton = returnHomeButton;
    this.takeOffButton = takeOffButton;
    this.topQuarterSpacer = topQuarterSpacer;
    this.warningButton = warningButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRightPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRightPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the root by hand, so the returned view is the
    // layout root and not the parent. attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.view_right_panel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run in declaration order. The first null one breaks out of the labeled block with id
   * holding its id, so later children are never searched.
   */
  @NonNull
  public static ViewRightPanelBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bottomQuarterSpacer;
      View bottomQuarterSpacer = ViewBindings.findChildViewById(rootView, id);
      if (bottomQuarterSpacer == null) {
        break missingId;
      }

      id = R.id.cameraSettingsButton;
      ImageView cameraSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettingsButton == null) {
        break missingId;
      }

      id = R.id.captureButton;
      ImageView captureButton = ViewBindings.findChildViewById(rootView, id);
      if (captureButton == null) {
        break missingId;
      }

      id = R.id.captureErrorIcon;
      ImageView captureErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (captureErrorIcon == null) {
        break missingId;
      }

      // The root is used as container directly, so it has no id check. If the root is not a
      // ConstraintLayout the cast throws ClassCastException here, after the first four lookups
      // have already succeeded and before the rest are tried.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.hideShowButton;
      ImageView hideShowButton = ViewBindings.findChildViewById(rootView, id);
      if (hideShowButton == null) {
        break missingId;
      }

      id = R.id.photoVideoSwitchButton;
      ImageView photoVideoSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (photoVideoSwitchButton == null) {
        break missingId;
      }

      id = R.id.progressRingView;
      ProgressRingView progressRingView = ViewBindings.findChildViewById(rootView, id);
      if (progressRingView == null) {
        break missingId;
      }

      id = R.id.recordingTimer;
      TextView recordingTimer = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimer == null) {
        break missingId;
      }

      id = R.id.returnHomeButton;
      ImageView returnHomeButton = ViewBindings.findChildViewById(rootView, id);
      if (returnHomeButton == null) {
        break missingId;
      }

      id = R.id.takeOffButton;
      ImageView takeOffButton = ViewBindings.findChildViewById(rootView, id);
      if (takeOffButton == null) {
        break missingId;
      }

      id = R.id.topQuarterSpacer;
      View topQuarterSpacer = ViewBindings.findChildViewById(rootView, id);
      if (topQuarterSpacer == null) {
        break missingId;
      }

      id = R.id.warningButton;
      ImageView warningButton = ViewBindings.findChildViewById(rootView, id);
      if (warningButton == null) {
        break missingId;
      }

      // This cast of the same root cannot fail, since the one assigning container has already
      // passed.
      return new ViewRightPanelBinding((ConstraintLayout) rootView, bottomQuarterSpacer,
          cameraSettingsButton, captureButton, captureErrorIcon, container, hideShowButton,
          photoVideoSwitchButton, progressRingView, recordingTimer, returnHomeButton, takeOffButton,
          topQuarterSpacer, warningButton);
    }
    // Reached only by a break. For example, if the first seven lookups succeed but recordingTimer
    // is absent, id equals R.id.recordingTimer and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
