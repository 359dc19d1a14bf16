/*
 * Holds the three views of an item_preview_carousel_thumbnail cell under a FrameLayout root: a
 * thumbnail image, a video icon and a selection border. inflate builds the layout, optionally adds
 * it to a parent, and delegates to bind. bind checks each child by id in order and throws on the
 * first one absent.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class ItemPreviewCarouselThumbnailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as View, so the layout may use any widget for the border, and only View methods are
   * reachable through this field.
   */
  @NonNull
  public final View selectionBorder;

  @NonNull
  public final ImageView thumbnailImage;

  @NonNull
  public final ImageView videoIcon;

  private ItemPreviewCarouselThumbnailBinding(@NonNull FrameLayout rootView,
      @NonNull View selectionBorder, @NonNull ImageView thumbnailImage,
      @NonNull ImageView videoIcon) {
    this.rootView = rootView;
    this.selectionBorder = selectionBorder;
    this.thumbnailImage = thumbnailImage;
    this.videoIcon = videoIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPreviewCarouselThumbnailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPreviewCarouselThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater always receives false, and attaching is done by addView so the method still
    // returns the item root. When attachToParent is true, the parent must not be null.
    View root = inflater.inflate(R.layout.item_preview_carousel_thumbnail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPreviewCarouselThumbnailBinding bind(@NonNull View rootView) {
    int id;
    // A break from any lookup skips the return and lands on the throw, with id still set to the
    // lookup that failed.
    missingId: {
      id = R.id.selectionBorder;
      View selectionBorder = ViewBindings.findChildViewById(rootView, id);
      if (selectionBorder == null) {
        break missingId;
      }

      id = R.id.thumbnailImage;
      ImageView thumbnailImage = ViewBindings.findChildViewById(rootView, id);
      if (thumbnailImage == null) {
        break missingId;
      }

      id = R.id.videoIcon;
      ImageView videoIcon = ViewBindings.findChildViewById(rootView, id);
      if (videoIcon == null) {
        break missingId;
      }

      return new ItemPreviewCarouselThumbnailBinding((FrameLayout) rootView, selectionBorder,
          thumbnailImage, videoIcon);
    }
    // The exception reports the resource name of the id that failed, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
