/*
 * Wraps the views of the item_media_directory layout in typed final fields, so callers reach them
 * without repeated lookups. Callers get an instance in one of two ways: inflate builds the layout
 * and passes it to bind, or bind is called on a view that has already been inflated. The private
 * constructor is reached only from bind. bind resolves each child by id in a fixed order and
 * throws on the first one that is absent, so a constructed instance holds every view non-null. The
 * rootView and container fields refer to the same ConstraintLayout.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class ItemMediaDirectoryBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot. It is kept private, so the root is exposed
   * only through the ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView checkbox;

  /**
   * Same object as rootView, because bind casts the root itself rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final AppCompatImageView dateIcon;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final AppCompatImageView directoryImage;

  @NonNull
  public final AppCompatImageView mediaIcon;

  @NonNull
  public final TextView mediaLabel;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final AppCompatImageView syncedIcon;

  @NonNull
  public final TextView syncedLabel;

  private ItemMediaDirectoryBinding(@NonNull ConstraintLayout rootView, @NonNull Barrier barrier,
      @NonNull ImageView checkbox, @NonNull ConstraintLayout container,
      @NonNull AppCompatImageView dateIcon, @NonNull TextView dateLabel,
      @NonNull AppCompatImageView directoryImage, @NonNull AppCompatImageView mediaIcon,
      @NonNull TextView mediaLabel, @NonNull TextView nameLabel,
      @NonNull AppCompatImageView syncedIcon, @NonNull TextView syncedLabel) {
    this.rootView = rootView;
    this.barrier = barrier;
    this.checkbox = checkbox;
    this.container = container;
    this.dateIcon = dateIcon;
    this.dateLabel = dateLabel;
    this.directoryImage = directoryImage;
    this.mediaIcon = mediaIcon;
    this.mediaLabel = mediaLabel;
    this.nameLabel = nameLabel;
    this.syncedIcon = syncedIcon;
    this.syncedLabel = syncedLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMediaDirectoryBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the XML root's layout parameters are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMediaDirectoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false even when attaching, so this returns the new root rather than the
    // parent, while the parent still supplies layout params. When attachToParent is true, parent
    // must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.item_media_directory, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMediaDirectoryBinding bind(@NonNull View rootView) {
    // Holds the most recent lookup, so after a break the message names exactly the view that was
    // missing.
    int id;
    // Each failed lookup breaks out of this labeled block to the throw below, so only a complete
    // set of views reaches the return.
    missingId: {
      id = R.id.barrier;
      // findChildViewById searches the descendants of rootView, not rootView itself, and a miss
      // yields null.
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.checkbox;
      ImageView checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      // The root doubles as container. This cast throws ClassCastException if the layout root is
      // not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.dateIcon;
      AppCompatImageView dateIcon = ViewBindings.findChildViewById(rootView, id);
      if (dateIcon == null) {
        break missingId;
      }

      id = R.id.dateLabel;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.directoryImage;
      AppCompatImageView directoryImage = ViewBindings.findChildViewById(rootView, id);
      if (directoryImage == null) {
        break missingId;
      }

      id = R.id.mediaIcon;
      AppCompatImageView mediaIcon = ViewBindings.findChildViewById(rootView, id);
      if (mediaIcon == null) {
        break missingId;
      }

      id = R.id.mediaLabel;
      TextView mediaLabel = ViewBindings.findChildViewById(rootView, id);
      if (mediaLabel == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.syncedIcon;
      AppCompatImageView syncedIcon = ViewBindings.findChildViewById(rootView, id);
      if (syncedIcon == null) {
        break missingId;
      }

      id = R.id.syncedLabel;
      TextView syncedLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncedLabel == null) {
        break missingId;
      }

      return new ItemMediaDirectoryBinding((ConstraintLayout) rootView, barrier, checkbox,
          container, dateIcon, dateLabel, directoryImage, mediaIcon, mediaLabel, nameLabel,
          syncedIcon, syncedLabel);
    }
    // Converts the numeric id into its resource name for the error. For example, a missing
    // dateLabel is reported by that name rather than by a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
