/*
 * Binds view_autofly_map_fullscreen_settings to typed fields: three ComposeView controls, a
 * markers popup, an undo image and a LinearLayout with a title and two buttons. inflate loads the
 * layout and defers to bind, which resolves nine children by id in declaration order and stops at
 * the first absent one with a NullPointerException naming it. container is the root itself cast to
 * ConstraintLayout, so it and getRoot() return the same object.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_map.R;
import com.dorsalix.icarus.ui_map.customLayer.MapLayerMarkersPopup;

public final class ViewAutoflyMapFullscreenSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ComposeView addLayer;

  @NonNull
  public final ComposeView changeStyle;

  @NonNull
  public final ConstraintLayout container;

  /**
   * findChildViewById returns this through an unchecked generic cast, so a view with this id but
   * of another class would fail with ClassCastException at the assignment in bind.
   */
  @NonNull
  public final MapLayerMarkersPopup mapLayerMarkersPopup;

  /**
   * snackbarTitle, snackbarNegative and snackbarPositive are looked up from the root, not from
   * this container, so they only need to sit somewhere under the root.
   */
  @NonNull
  public final LinearLayout snackbarContainer;

  @NonNull
  public final Button snackbarNegative;

  @NonNull
  public final Button snackbarPositive;

  @NonNull
  public final TextView snackbarTitle;

  @NonNull
  public final ComposeView sourcesButton;

  @NonNull
  public final ImageView undoMarker;

  private ViewAutoflyMapFullscreenSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ComposeView addLayer, @NonNull ComposeView changeStyle,
      @NonNull ConstraintLayout container, @NonNull MapLayerMarkersPopup mapLayerMarkersPopup,
      @NonNull LinearLayout snackbarContainer, @NonNull Button snackbarNegative,
      @NonNull Button snackbarPositive, @NonNull TextView snackbarTitle,
      @NonNull ComposeView sourcesButton, @NonNull ImageView undoMarker) {
    this.rootView = rootView;
    this.addLayer = addLayer;
    this.changeStyle = changeStyle;
    this.container = container;
    this.mapLayerMarkersPopup = mapLayerMarkersPopup;
    this.snackbarContainer = snackbarContainer;
    this.snackbarNegative = snackbarNegative;
    this.snackbarPositive = snackbarPositive;
    this.snackbarTitle = snackbarTitle;
    this.sourcesButton = sourcesButton;
    this.undoMarker = undoMarker;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAutoflyMapFullscreenSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is left detached and without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAutoflyMapFullscreenSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation; with attachToParent true, parent must be non-null
    // or addView fails.
    View root = inflater.inflate(R.layout.view_autofly_map_fullscreen_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookup order matches the constructor's parameter order except container, which is taken from
   * the root between changeStyle and mapLayerMarkersPopup.
   */
  @NonNull
  public static ViewAutoflyMapFullscreenSettingsBinding bind(@NonNull View rootView) {
    // On a missing child view, 'id' holds the resource id reported in the exception.
    int id;
    missingId: {
      id = R.id.addLayer;
      ComposeView addLayer = ViewBindings.findChildViewById(rootView, id);
      if (addLayer == null) {
        break missingId;
      }

      id = R.id.changeStyle;
      ComposeView changeStyle = ViewBindings.findChildViewById(rootView, id);
      if (changeStyle == null) {
        break missingId;
      }

      // Reached only if addLayer and changeStyle were found; a root of another type throws
      // ClassCastException here before the remaining children are checked.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.mapLayerMarkersPopup;
      MapLayerMarkersPopup mapLayerMarkersPopup = ViewBindings.findChildViewById(rootView, id);
      if (mapLayerMarkersPopup == null) {
        break missingId;
      }

      id = R.id.snackbarContainer;
      LinearLayout snackbarContainer = ViewBindings.findChildViewById(rootView, id);
      if (snackbarContainer == null) {
        break missingId;
      }

      id = R.id.snackbarNegative;
      Button snackbarNegative = ViewBindings.findChildViewById(rootView, id);
      if (snackbarNegative == null) {
        break missingId;
      }

      id = R.id.snackbarPositive;
      Button snackbarPositive = ViewBindings.findChildViewById(rootView, id);
      if (snackbarPositive == null) {
        break missingId;
      }

      id = R.id.snackbarTitle;
      TextView snackbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (snackbarTitle == null) {
        break missingId;
      }

      id = R.id.sourcesButton;
      ComposeView sourcesButton = ViewBindings.findChildViewById(rootView, id);
      if (sourcesButton == null) {
        break missingId;
      }

      id = R.id.undoMarker;
      ImageView undoMarker = ViewBindings.findChildViewById(rootView, id);
      if (undoMarker == null) {
        break missingId;
      }

      // The root is cast again for rootView, giving the same object as container.
      return new ViewAutoflyMapFullscreenSettingsBinding((ConstraintLayout) rootView, addLayer,
          changeStyle, container, mapLayerMarkersPopup, snackbarContainer, snackbarNegative,
          snackbarPositive, snackbarTitle, sourcesButton, undoMarker);
    }
    // Runs only after a break; for instance, a missing undoMarker leaves id at R.id.undoMarker,
    // the last assignment before the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
