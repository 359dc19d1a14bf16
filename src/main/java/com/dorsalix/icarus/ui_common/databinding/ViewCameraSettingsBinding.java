/*
 * Binds the view_camera_settings layout, a ConstraintLayout root holding nine views: a custom
 * ConfirmHoldButton, a Space, a LinearLayout, three ImageViews, a RecyclerView and two plain
 * Views. Inflation and binding are separate steps, so a view tree inflated elsewhere can also be
 * wrapped. Either way, bind resolves all nine children by ID before the private constructor stores
 * them. If bind throws, no binding is created, so callers never see a partly filled one.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ConfirmHoldButton;
import com.dorsalix.icarus.ui_common.R;

public final class ViewCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConfirmHoldButton confirmButton;

  /**
   * This is bound as a Space, a view that only takes up layout room. It is required like the rest,
   * so removing it from the layout makes bind throw.
   */
  @NonNull
  public final Space confirmSpace;

  /**
   * This LinearLayout is exposed with none of its children bound here. Any views placed in it are
   * handled by the caller.
   */
  @NonNull
  public final LinearLayout customViewsLayout;

  @NonNull
  public final ImageView iconCamera;

  @NonNull
  public final ImageView iconSettings;

  @NonNull
  public final ImageView iconVideo;

  @NonNull
  public final RecyclerView recyclerView;

  /**
   * separator and topSeparator are typed as plain View, so a view of any class carrying these IDs
   * satisfies the lookup.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final View topSeparator;

  private ViewCameraSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConfirmHoldButton confirmButton, @NonNull Space confirmSpace,
      @NonNull LinearLayout customViewsLayout, @NonNull ImageView iconCamera,
      @NonNull ImageView iconSettings, @NonNull ImageView iconVideo,
      @NonNull RecyclerView recyclerView, @NonNull View separator, @NonNull View topSeparator) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.confirmSpace = confirmSpace;
    this.customViewsLayout = customViewsLayout;
    this.iconCamera = iconCamera;
    this.iconSettings = iconSettings;
    this.iconVideo = iconVideo;
    this.recyclerView = recyclerView;
    this.separator = separator;
    this.topSeparator = topSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The parent is passed with attachToRoot false, so it only contributes layout parameters.
    // Attaching is a separate addView below, which needs a non-null parent when attachToRoot is
    // true.
    View root = inflater.inflate(R.layout.view_camera_settings, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCameraSettingsBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump straight to the shared error path, with id
    // naming that view. For example, a layout without iconVideo passes five lookups, breaks at the
    // sixth and reports iconVideo without searching for recyclerView or the separators.
    missingId: {
      id = R.id.confirmButton;
      ConfirmHoldButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.confirmSpace;
      Space confirmSpace = ViewBindings.findChildViewById(rootView, id);
      if (confirmSpace == null) {
        break missingId;
      }

      id = R.id.customViewsLayout;
      LinearLayout customViewsLayout = ViewBindings.findChildViewById(rootView, id);
      if (customViewsLayout == null) {
        break missingId;
      }

      id = R.id.iconCamera;
      ImageView iconCamera = ViewBindings.findChildViewById(rootView, id);
      if (iconCamera == null) {
        break missingId;
      }

      id = R.id.iconSettings;
      ImageView iconSettings = ViewBindings.findChildViewById(rootView, id);
      if (iconSettings == null) {
        break missingId;
      }

      id = R.id.iconVideo;
      ImageView iconVideo = ViewBindings.findChildViewById(rootView, id);
      if (iconVideo == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.topSeparator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      return new ViewCameraSettingsBinding((ConstraintLayout) rootView, confirmButton, confirmSpace,
          customViewsLayout, iconCamera, iconSettings, iconVideo, recyclerView, separator,
          topSeparator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
