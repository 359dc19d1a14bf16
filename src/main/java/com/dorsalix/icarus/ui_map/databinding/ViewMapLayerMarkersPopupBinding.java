/*
 * Binds the map marker layer popup layout to typed fields. inflate builds
 * R.layout.view_map_layer_markers_popup and passes its root to bind. bind finds seven child views
 * by id in a fixed order and hands them, with the ConstraintLayout root, to the private
 * constructor. The first id not found stops binding with a NullPointerException naming that id.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_map.R;

public final class ViewMapLayerMarkersPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView dronePosition;

  @NonNull
  public final TextView lrfTarget;

  @NonNull
  public final TextView manually;

  @NonNull
  public final CardView markersCard;

  @NonNull
  public final TextView title;

  /**
   * Private, so instances come only from bind after every lookup has succeeded, and no field is
   * ever null.
   */
  private ViewMapLayerMarkersPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView close, @NonNull View divider, @NonNull TextView dronePosition,
      @NonNull TextView lrfTarget, @NonNull TextView manually, @NonNull CardView markersCard,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.close = close;
    this.divider = divider;
    this.dronePosition = dronePosition;
    this.lrfTarget = lrfTarget;
    this.manually = manually;
    this.markersCard = markersCard;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapLayerMarkersPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMapLayerMarkersPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to derive layout params here; whether the view is added depends on
    // attachToParent below.
    View root = inflater.inflate(R.layout.view_map_layer_markers_popup, parent, false);
    // A true attachToParent with a null parent fails at addView, before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMapLayerMarkersPopupBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with that view's id in "id".
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. For example, with divider and
      // title both missing, divider is the one named in the exception.
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.dronePosition;
      TextView dronePosition = ViewBindings.findChildViewById(rootView, id);
      if (dronePosition == null) {
        break missingId;
      }

      id = R.id.lrfTarget;
      TextView lrfTarget = ViewBindings.findChildViewById(rootView, id);
      if (lrfTarget == null) {
        break missingId;
      }

      id = R.id.manually;
      TextView manually = ViewBindings.findChildViewById(rootView, id);
      if (manually == null) {
        break missingId;
      }

      id = R.id.markersCard;
      CardView markersCard = ViewBindings.findChildViewById(rootView, id);
      if (markersCard == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout; otherwise this cast throws ClassCastException even
      // though all seven children were found.
      return new ViewMapLayerMarkersPopupBinding((ConstraintLayout) rootView, close, divider,
          dronePosition, lrfTarget, manually, markersCard, title);
    }
    // Converts the id left by the failed lookup into its resource name so the exception identifies
    // which view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
