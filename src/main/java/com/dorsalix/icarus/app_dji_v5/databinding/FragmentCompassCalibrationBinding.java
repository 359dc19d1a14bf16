/*
 * Binds the compass calibration layout: inflate hands the root to bind, which requires the close
 * button, the state text and the state image. It builds the binding only if all three exist and
 * otherwise throws with the first missing id.
 */
package com.dorsalix.icarus.app_dji_v5.databinding;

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
import com.dorsalix.icarus.app_dji_v5.R;

/**
 * Holds the views of fragment_compass_calibration.
 */
public final class FragmentCompassCalibrationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final TextView state;

  @NonNull
  public final ImageView stateImage;

  private FragmentCompassCalibrationBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton, @NonNull TextView state, @NonNull ImageView stateImage) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.state = state;
    this.stateImage = stateImage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCompassCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCompassCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_compass_calibration, parent, false);
    // Attaching happens after inflating with false so that bind receives the layout root rather
    // than the parent; this branch needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCompassCalibrationBinding bind(@NonNull View rootView) {
    int id;
    // Checked in the order closeButton, state, stateImage; the break leaves id on the first absent
    // one, so with both state and stateImage missing the message names state.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.state;
      TextView state = ViewBindings.findChildViewById(rootView, id);
      if (state == null) {
        break missingId;
      }

      id = R.id.stateImage;
      ImageView stateImage = ViewBindings.findChildViewById(rootView, id);
      if (stateImage == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new FragmentCompassCalibrationBinding((ConstraintLayout) rootView, closeButton, state, stateImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
