/*
 * Gives typed access to the route-details layout: three text views, each paired with an icon,
 * reached through fields instead of id lookups. Both inflate overloads build the view hierarchy
 * and hand its root to bind, which can also be called on a view inflated elsewhere. bind finds all
 * six children in a fixed order before it calls the private constructor, so an instance exists
 * only when every field is set; a missing child ends binding with a NullPointerException naming
 * its resource id.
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

public final class ViewMissionRouteDetailsBinding implements ViewBinding {
  /**
   * Holds the exact view that bind received, narrowed to ConstraintLayout; getRoot returns this
   * same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView distanceIcon;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView timeIcon;

  @NonNull
  public final TextView waypoints;

  @NonNull
  public final ImageView waypointsIcon;

  private ViewMissionRouteDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView distance, @NonNull ImageView distanceIcon, @NonNull TextView time,
      @NonNull ImageView timeIcon, @NonNull TextView waypoints, @NonNull ImageView waypointsIcon) {
    this.rootView = rootView;
    this.distance = distance;
    this.distanceIcon = distanceIcon;
    this.time = time;
    this.timeIcon = timeIcon;
    this.waypoints = waypoints;
    this.waypointsIcon = waypointsIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMissionRouteDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent with attachment off, so the root is inflated without layout params from
    // any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMissionRouteDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because inflating with true returns the parent rather than
    // the layout's own root, and bind needs that root.
    View root = inflater.inflate(R.layout.view_mission_route_details, parent, false);
    // A true attachToParent requires a non-null parent; with null, addView is called on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMissionRouteDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Each id is stored before its lookup, so a break carries the id just searched: if distance
      // and distanceIcon are found but time is not, the exception reports R.id.time.
      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.distanceIcon;
      ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (distanceIcon == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timeIcon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.waypoints;
      TextView waypoints = ViewBindings.findChildViewById(rootView, id);
      if (waypoints == null) {
        break missingId;
      }

      id = R.id.waypointsIcon;
      ImageView waypointsIcon = ViewBindings.findChildViewById(rootView, id);
      if (waypointsIcon == null) {
        break missingId;
      }

      // Throws ClassCastException when the view given to bind is not a ConstraintLayout, even if
      // all six children were found.
      return new ViewMissionRouteDetailsBinding((ConstraintLayout) rootView, distance,
          distanceIcon, time, timeIcon, waypoints, waypointsIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
