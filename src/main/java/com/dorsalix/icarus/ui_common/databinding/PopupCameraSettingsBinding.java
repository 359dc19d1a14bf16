/*
 * Binds the popup_camera_settings card, whose single required child is a CameraSettingsView.
 * inflate builds the layout and hands its root to bind. bind finds the child by id and returns an
 * instance wrapping the root card and that view, or throws a NullPointerException naming the id
 * when the child is absent.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.camera_settings.CameraSettingsView;

public final class PopupCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CameraSettingsView cameraSettings;

  private PopupCameraSettingsBinding(@NonNull CardView rootView,
      @NonNull CameraSettingsView cameraSettings) {
    this.rootView = rootView;
    this.cameraSettings = cameraSettings;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is true, parent must be non-null because addView is called on it; parent
   * also goes to the inflater so the root gets layout params, while attachment itself is left to
   * addView.
   */
  @NonNull
  public static PopupCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCameraSettingsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cameraSettings;
      CameraSettingsView cameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettings == null) {
        break missingId;
      }

      // The root is cast to CardView after the lookup, so a wrong root type throws
      // ClassCastException only once the child has been found.
      return new PopupCameraSettingsBinding((CardView) rootView, cameraSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
