/*
 * Gives typed access to a cell built from item_media_thumbnail_cell: the image, a selection border
 * and check, a sync status image and a video icon. inflate creates the ConstraintLayout root and
 * passes it to bind, and bind can also be applied to a view inflated elsewhere. bind resolves five
 * children by id and returns a binding only when all are present. Otherwise it throws with the
 * name of the first absent one.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class ItemMediaThumbnailCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView image;

  /**
   * Declared as a plain View because bind looks it up without a more specific type, so only View
   * methods are available on it.
   */
  @NonNull
  public final View selectionBorder;

  @NonNull
  public final ImageView selectionCheck;

  @NonNull
  public final ImageView syncStatusImage;

  @NonNull
  public final ImageView videoIcon;

  private ItemMediaThumbnailCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView image, @NonNull View selectionBorder, @NonNull ImageView selectionCheck,
      @NonNull ImageView syncStatusImage, @NonNull ImageView videoIcon) {
    this.rootView = rootView;
    this.image = image;
    this.selectionBorder = selectionBorder;
    this.selectionCheck = selectionCheck;
    this.syncStatusImage = syncStatusImage;
    this.videoIcon = videoIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaThumbnailCellBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so the root gets no layout params from a container here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaThumbnailCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the returned view is the cell root, and
    // addView below attaches it by hand.
    View root = inflater.inflate(R.layout.item_media_thumbnail_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaThumbnailCellBinding bind(@NonNull View rootView) {
    int id;
    // Tracks the current lookup, so the throw after the block can report which view was missing.
    missingId: {
      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.selectionBorder;
      View selectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (selectionBorder == null) {
        break missingId;
      }

      id = R.id.selectionCheck;
      ImageView selectionCheck = ViewBindings.findChildViewById(rootView, id);
      if (selectionCheck == null) {
        break missingId;
      }

      id = R.id.syncStatusImage;
      ImageView syncStatusImage = ViewBindings.findChildViewById(rootView, id);
      if (syncStatusImage == null) {
        break missingId;
      }

      id = R.id.videoIcon;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      // Reached only after all five lookups succeed. The cast of the root throws if it is not a
      // ConstraintLayout.
      return new ItemMediaThumbnailCellBinding((ConstraintLayout) rootView, image, selectionBorder,
          selectionCheck, syncStatusImage, videoIcon);
    }
    // getResourceName turns the int id into a readable resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
