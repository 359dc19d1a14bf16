/*
 * Binds the map layout view_autofly_map, which holds a Mapbox MapView with overlay images, two
 * barriers and a ComposeView, to typed fields. Both inflate overloads end in bind, which checks
 * the children in declaration order and throws a NullPointerException naming the first absent one.
 * The container field is not looked up: it is the root cast to ConstraintLayout, so container and
 * getRoot() refer to the same object.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mapbox.maps.MapView;
import com.dorsalix.icarus.ui_map.R;

public final class ViewAutoflyMapBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeMap;

  /**
   * Same object as rootView and getRoot(), set from the root in bind rather than from a child
   * lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView droneEdgePuck;

  @NonNull
  public final View edgeOfMap;

  @NonNull
  public final ImageView enableAutoZoomButton;

  @NonNull
  public final ImageView homeEdgePuck;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final Barrier mapsBarrier;

  @NonNull
  public final Barrier mapsBarrierTop;

  @NonNull
  public final ComposeView showMapIcon;

  private ViewAutoflyMapBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeMap,
      @NonNull ConstraintLayout container, @NonNull ImageView droneEdgePuck,
      @NonNull View edgeOfMap, @NonNull ImageView enableAutoZoomButton,
      @NonNull ImageView homeEdgePuck, @NonNull MapView mapView, @NonNull Barrier mapsBarrier,
      @NonNull Barrier mapsBarrierTop, @NonNull ComposeView showMapIcon) {
    this.rootView = rootView;
    this.closeMap = closeMap;
    this.container = container;
    this.droneEdgePuck = droneEdgePuck;
    this.edgeOfMap = edgeOfMap;
    this.enableAutoZoomButton = enableAutoZoomButton;
    this.homeEdgePuck = homeEdgePuck;
    this.mapView = mapView;
    this.mapsBarrier = mapsBarrier;
    this.mapsBarrierTop = mapsBarrierTop;
    this.showMapIcon = showMapIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAutoflyMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates a detached root with no parent to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAutoflyMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attach is false lets the root take layout params from parent; when
    // attachToParent is true the next step needs parent to be non-null.
    View root = inflater.inflate(R.layout.view_autofly_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * A binding is returned only when all nine looked-up children exist; container and rootView both
   * come from the root itself.
   */
  @NonNull
  public static ViewAutoflyMapBinding bind(@NonNull View rootView) {
    // On a missing child view, 'id' holds the resource id reported in the exception.
    int id;
    missingId: {
      id = R.id.closeMap;
      ImageView closeMap = ViewBindings.findChildViewById(rootView, id);
      if (closeMap == null) {
        break missingId;
      }

      // Cast before the remaining lookups, so a root that is not a ConstraintLayout throws
      // ClassCastException here even if later children are missing; closeMap must already have
      // been found to reach this point.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.droneEdgePuck;
      ImageView droneEdgePuck = ViewBindings.findChildViewById(rootView, id);
      if (droneEdgePuck == null) {
        break missingId;
      }

      id = R.id.edgeOfMap;
      View edgeOfMap = ViewBindings.findChildViewById(rootView, id);
      if (edgeOfMap == null) {
        break missingId;
      }

      id = R.id.enableAutoZoomButton;
      ImageView enableAutoZoomButton = ViewBindings.findChildViewById(rootView, id);
      if (enableAutoZoomButton == null) {
        break missingId;
      }

      id = R.id.homeEdgePuck;
      ImageView homeEdgePuck = ViewBindings.findChildViewById(rootView, id);
      if (homeEdgePuck == null) {
        break missingId;
      }

      id = R.id.mapView;
      // The MapView is only referenced here; the binding does not touch its lifecycle.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.mapsBarrier;
      Barrier mapsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (mapsBarrier == null) {
        break missingId;
      }

      id = R.id.mapsBarrierTop;
      Barrier mapsBarrierTop = ViewBindings.findChildViewById(rootView, id);
      if (mapsBarrierTop == null) {
        break missingId;
      }

      id = R.id.showMapIcon;
      ComposeView showMapIcon = ViewBindings.findChildViewById(rootView, id);
      if (showMapIcon == null) {
        break missingId;
      }

      return new ViewAutoflyMapBinding((ConstraintLayout) rootView, closeMap, container,
          droneEdgePuck, edgeOfMap, enableAutoZoomButton, homeEdgePuck, mapView, mapsBarrier,
          mapsBarrierTop, showMapIcon);
    }
    // Example: if mapsBarrier is missing, id was last set to R.id.mapsBarrier before the break, so
    // its resource name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
