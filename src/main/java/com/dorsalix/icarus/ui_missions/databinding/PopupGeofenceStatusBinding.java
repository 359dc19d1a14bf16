/*
 * Binds the popup_geofence_status card and hands out its three status text views as fields. Each
 * inflate overload inflates the layout, adds it to a parent if asked, and passes the root to bind,
 * which checks the three ids in turn. No view state is changed; callers fill the labels
 * themselves.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

/**
 * Binding for popup_geofence_status: the geofence and dynamic-geofence status labels in a CardView.
 */
public final class PopupGeofenceStatusBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which keeps the CardView type rather than plain
   * View.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView dynamicGeofenceMinHeightLabel;

  @NonNull
  public final TextView dynamicGeofenceStatusLabel;

  @NonNull
  public final TextView geofenceStatusLabel;

  private PopupGeofenceStatusBinding(@NonNull CardView rootView,
      @NonNull TextView dynamicGeofenceMinHeightLabel, @NonNull TextView dynamicGeofenceStatusLabel,
      @NonNull TextView geofenceStatusLabel) {
    this.rootView = rootView;
    this.dynamicGeofenceMinHeightLabel = dynamicGeofenceMinHeightLabel;
    this.dynamicGeofenceStatusLabel = dynamicGeofenceStatusLabel;
    this.geofenceStatusLabel = geofenceStatusLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupGeofenceStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGeofenceStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching, if asked, is the addView below, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.popup_geofence_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupGeofenceStatusBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id stays in id for the
    // message.
    int id;
    // The minimum-height label is checked first, then the two status labels. If the min-height
    // label is present but both status labels are absent, the message names only
    // dynamicGeofenceStatusLabel.
    missingId: {
      id = R.id.dynamicGeofenceMinHeightLabel;
      TextView dynamicGeofenceMinHeightLabel = ViewBindings.findChildViewById(rootView, id);
      if (dynamicGeofenceMinHeightLabel == null) {
        break missingId;
      }

      id = R.id.dynamicGeofenceStatusLabel;
      TextView dynamicGeofenceStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (dynamicGeofenceStatusLabel == null) {
        break missingId;
      }

      id = R.id.geofenceStatusLabel;
      TextView geofenceStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (geofenceStatusLabel == null) {
        break missingId;
      }

      // All three views have been found, so the cast of rootView to CardView is the last step that
      // can fail.
      return new PopupGeofenceStatusBinding((CardView) rootView, dynamicGeofenceMinHeightLabel,
          dynamicGeofenceStatusLabel, geofenceStatusLabel);
    }
    // Reached only through a break, so id holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
