/*
 * Holds the eight child views of the view_camera_controls layout under a ConstraintLayout root.
 * Besides the image buttons these include a custom ProgressRingView, a TextView and a plain View.
 * inflate builds the tree and passes it to bind, which searches for each child by ID in field
 * declaration order and builds the holder only when all eight are found. No listeners or state are
 * set up here, so the behavior of these views lives with whoever holds the binding.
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

import com.dorsalix.icarus.ui_common.ProgressRingView;
import com.dorsalix.icarus.ui_common.R;

public final class ViewCameraControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is typed only as View, so a view of any class with this ID satisfies the lookup.
   * Callers can use plain View methods such as visibility, but nothing subclass-specific without a
   * cast.
   */
  @NonNull
  public final View cameraControlsTakeOffSplit;

  @NonNull
  public final ImageView cameraSettingsButton;

  @NonNull
  public final ImageView captureButton;

  /**
   * This field uses the custom ProgressRingView type. bind assigns the lookup's generic result to
   * that type, so a view with this ID of another class causes a ClassCastException at that
   * assignment rather than a missing-view error.
   */
  @NonNull
  public final ProgressRingView captureProgressRing;

  @NonNull
  public final ImageView photoVideoSwitchButton;

  @NonNull
  public final TextView recordingTimer;

  @NonNull
  public final ImageView returnHomeButton;

  @NonNull
  public final ImageView takeOffButton;

  private ViewCameraControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View cameraControlsTakeOffSplit, @NonNull ImageView cameraSettingsButton,
      @NonNull ImageView captureButton, @NonNull ProgressRingView captureProgressRing,
      @NonNull ImageView photoVideoSwitchButton, @NonNull TextView recordingTimer,
      @NonNull ImageView returnHomeButton, @NonNull ImageView takeOffButton) {
    this.rootView = rootView;
    this.cameraControlsTakeOffSplit = cameraControlsTakeOffSplit;
    this.cameraSettingsButton = cameraSettingsButton;
    this.captureButton = captureButton;
    this.captureProgressRing = captureProgressRing;
    this.photoVideoSwitchButton = photoVideoSwitchButton;
    this.recordingTimer = recordingTimer;
    this.returnHomeButton = returnHomeButton;
    this.takeOffButton = takeOffButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCameraControlsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCameraControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // Inflation always passes attachToRoot false, so the inflater returns the layout root itself,
    // which is what bind expects. When attachToRoot is true the root is then added to parent,
    // which must not be null.
    View root = inflater.inflate(R.layout.view_camera_controls, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCameraControlsBinding bind(@NonNull View rootView) {
    // Each step sets id before searching, so the break path always reports the view being looked
    // for. For example, if returnHomeButton is missing after six successful lookups, the message
    // names returnHomeButton and takeOffButton is never checked.
    int id;
    missingId: {
      id = R.id.cameraControlsTakeOffSplit;
      View cameraControlsTakeOffSplit = ViewBindings.findChildViewById(rootView, id);
      if (cameraControlsTakeOffSplit == null) {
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

      id = R.id.captureProgressRing;
      ProgressRingView captureProgressRing = ViewBindings.findChildViewById(rootView, id);
      if (captureProgressRing == null) {
        break missingId;
      }

      id = R.id.photoVideoSwitchButton;
      ImageView photoVideoSwitchButton = ViewBindings.findChildViewById(rootView, id);
      if (photoVideoSwitchButton == null) {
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

      return new ViewCameraControlsBinding((ConstraintLayout) rootView, cameraControlsTakeOffSplit,
          cameraSettingsButton, captureButton, captureProgressRing, photoVideoSwitchButton,
          recordingTimer, returnHomeButton, takeOffButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
