/*
 * Gives typed access to the view_camera_config_storage layout: four TextViews and an ImageView
 * under a ConstraintLayout root. Callers either inflate it, optionally into a parent, or bind a
 * view that is already inflated. In both paths bind resolves the five children by ID and fails at
 * once with the name of the first one it cannot find.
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

import com.dorsalix.icarus.ui_common.R;

public final class ViewCameraConfigStorageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView cameraColor;

  @NonNull
  public final TextView imageFormat;

  @NonNull
  public final TextView statusTitle;

  @NonNull
  public final TextView statusValue;

  @NonNull
  public final ImageView storageIcon;

  private ViewCameraConfigStorageBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cameraColor, @NonNull TextView imageFormat, @NonNull TextView statusTitle,
      @NonNull TextView statusValue, @NonNull ImageView storageIcon) {
    this.rootView = rootView;
    this.cameraColor = cameraColor;
    this.imageFormat = imageFormat;
    this.statusTitle = statusTitle;
    this.statusValue = statusValue;
    this.storageIcon = storageIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCameraConfigStorageBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root receives no parent-derived layout parameters and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCameraConfigStorageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    View root = inflater.inflate(R.layout.view_camera_config_storage, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCameraConfigStorageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches rootView's descendants. The lookup order is
      // cameraColor, imageFormat, statusTitle, statusValue, storageIcon, and that order decides
      // which missing ID is reported.
      id = R.id.cameraColor;
      TextView cameraColor = ViewBindings.findChildViewById(rootView, id);
      if (cameraColor == null) {
        break missingId;
      }

      id = R.id.imageFormat;
      TextView imageFormat = ViewBindings.findChildViewById(rootView, id);
      if (imageFormat == null) {
        break missingId;
      }

      id = R.id.statusTitle;
      TextView statusTitle = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle == null) {
        break missingId;
      }

      id = R.id.statusValue;
      TextView statusValue = ViewBindings.findChildViewById(rootView, id);
      if (statusValue == null) {
        break missingId;
      }

      id = R.id.storageIcon;
      ImageView storageIcon = ViewBindings.findChildViewById(rootView, id);
      if (storageIcon == null) {
        break missingId;
      }

      return new ViewCameraConfigStorageBinding((ConstraintLayout) rootView, cameraColor,
          imageFormat, statusTitle, statusValue, storageIcon);
    }
    // getResourceName gives the qualified name in package:type/entry form. A missing storageIcon
    // therefore produces a message ending in the package prefix followed by id/storageIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
