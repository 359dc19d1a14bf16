/*
 * Binds the view_title_geofence_button layout, a ConstraintLayout root holding an icon and a state
 * label. bind finds the two children by id, then treats the root itself as titleGeofenceContainer,
 * so getRoot and that field return the same object.
 */
package com.dorsalix.icarus.ui_missions.databinding;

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

import com.dorsalix.icarus.ui_missions.R;

public final class ViewTitleGeofenceButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView geofenceIcon;

  @NonNull
  public final TextView stateLabel;

  /**
   * Same object as rootView; bind assigns it from the root, not from a child lookup.
   */
  @NonNull
  public final ConstraintLayout titleGeofenceContainer;

  private ViewTitleGeofenceButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView geofenceIcon, @NonNull TextView stateLabel,
      @NonNull ConstraintLayout titleGeofenceContainer) {
    this.rootView = rootView;
    this.geofenceIcon = geofenceIcon;
    this.stateLabel = stateLabel;
    this.titleGeofenceContainer = titleGeofenceContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTitleGeofenceButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTitleGeofenceButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so the returned view is the layout root; a parent passed with
    // attachToParent true receives it through addView.
    View root = inflater.inflate(R.layout.view_title_geofence_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTitleGeofenceButtonBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.geofenceIcon;
      ImageView geofenceIcon = ViewBindings.findChildViewById(rootView, id);
      if (geofenceIcon == null) {
        break missingId;
      }

      id = R.id.stateLabel;
      TextView stateLabel = ViewBindings.findChildViewById(rootView, id);
      if (stateLabel == null) {
        break missingId;
      }

      // No lookup here because findChildViewById skips the root view and the container is the
      // root, so this cast cannot yield null but throws if the root is another type.
      ConstraintLayout titleGeofenceContainer = (ConstraintLayout) rootView;

      return new ViewTitleGeofenceButtonBinding((ConstraintLayout) rootView, geofenceIcon,
          stateLabel, titleGeofenceContainer);
    }
    // Only geofenceIcon or stateLabel can be missing, so the message names one of those two ids.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
