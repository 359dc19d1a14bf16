/*
 * Binds the item_media_preview_page layout, whose FrameLayout root holds a PhotoView and a play
 * icon, to typed fields. inflate builds the layout and hands it to bind. bind looks up the two
 * children by id and either returns a binding with both set or throws, naming the first one
 * missing.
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

import io.getstream.photoview.PhotoView;

public final class ItemMediaPreviewPageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final PhotoView pageImage;

  @NonNull
  public final ImageView pagePlayIcon;

  private ItemMediaPreviewPageBinding(@NonNull FrameLayout rootView, @NonNull PhotoView pageImage,
      @NonNull ImageView pagePlayIcon) {
    this.rootView = rootView;
    this.pageImage = pageImage;
    this.pagePlayIcon = pagePlayIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaPreviewPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaPreviewPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and then calling addView keeps the return value as the inflated FrameLayout. A
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_media_preview_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaPreviewPageBinding bind(@NonNull View rootView) {
    int id;
    // The page image is looked up before the play icon, so if both are absent, only pageImage is
    // reported.
    missingId: {
      id = R.id.pageImage;
      PhotoView pageImage = ViewBindings.findChildViewById(rootView, id);
      if (pageImage == null) {
        break missingId;
      }

      id = R.id.pagePlayIcon;
      ImageView pagePlayIcon = ViewBindings.findChildViewById(rootView, id);
      if (pagePlayIcon == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new ItemMediaPreviewPageBinding((FrameLayout) rootView, pageImage, pagePlayIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
