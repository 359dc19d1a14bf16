/*
 * Binds the item_favorite_si_mission layout, holding a text label and a MissionRouteDetailsRow
 * found by id. inflate hands the new tree to bind, which checks both ids and throws naming the
 * first one missing. Otherwise it wraps the ConstraintLayout root and both views in final fields.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.MissionRouteDetailsRow;
import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_favorite_si_mission.
 */
public final class ItemFavoriteSiMissionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView label;

  /**
   * Typed as the project's MissionRouteDetailsRow, so the view with this id must be that class or
   * a subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final MissionRouteDetailsRow routeDetails;

  private ItemFavoriteSiMissionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label, @NonNull MissionRouteDetailsRow routeDetails) {
    this.rootView = rootView;
    this.label = label;
    this.routeDetails = routeDetails;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFavoriteSiMissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFavoriteSiMissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with the parent for layout params but not attached, so bind receives the layout
    // root. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.item_favorite_si_mission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFavoriteSiMissionBinding bind(@NonNull View rootView) {
    int id;
    // If label is found but routeDetails is not, id is R.id.routeDetails at the break and the
    // message names routeDetails.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.routeDetails;
      MissionRouteDetailsRow routeDetails = ViewBindings.findChildViewById(rootView, id);
      if (routeDetails == null) {
        break missingId;
      }

      return new ItemFavoriteSiMissionBinding((ConstraintLayout) rootView, label, routeDetails);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
