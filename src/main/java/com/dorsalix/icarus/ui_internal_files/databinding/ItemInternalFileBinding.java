/*
 * Binds the item_internal_file layout, a ConstraintLayout root with two text labels and three
 * image views, to one object with a final field per child. inflate builds the tree and hands its
 * root to bind. bind finds the five children by id and passes them to the private constructor.
 * Calling bind directly attaches fields to a root that already exists without inflating again, so
 * any number of bindings can be made from the same layout.
 */
package com.dorsalix.icarus.ui_internal_files.databinding;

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

import com.dorsalix.icarus.ui_internal_files.R;

public final class ItemInternalFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView copyButton;

  @NonNull
  public final ImageView folderIcon;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView shareButton;

  /**
   * Only bind calls this, after all five lookups succeed.
   */
  private ItemInternalFileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView copyButton, @NonNull ImageView folderIcon, @NonNull TextView infoLabel,
      @NonNull TextView name, @NonNull ImageView shareButton) {
    this.rootView = rootView;
    this.copyButton = copyButton;
    this.folderIcon = folderIcon;
    this.infoLabel = infoLabel;
    this.name = name;
    this.shareButton = shareButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemInternalFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the new root without a parent or parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemInternalFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps the returned view as the item root. A non-null parent still
    // shapes its layout params, and addView attaches it only when asked.
    View root = inflater.inflate(R.layout.item_internal_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemInternalFileBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run copyButton, folderIcon, infoLabel, name, shareButton. If only name is absent,
    // the first three succeed and the break leaves id equal to R.id.name.
    missingId: {
      id = R.id.copyButton;
      ImageView copyButton = ViewBindings.findChildViewById(rootView, id);
      if (copyButton == null) {
        break missingId;
      }

      id = R.id.folderIcon;
      ImageView folderIcon = ViewBindings.findChildViewById(rootView, id);
      if (folderIcon == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      // The root cast happens only after every child is found. A non-ConstraintLayout root fails
      // here with ClassCastException.
      return new ItemInternalFileBinding((ConstraintLayout) rootView, copyButton, folderIcon,
          infoLabel, name, shareButton);
    }
    // Turns the id left by the break into its package:id/name string for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
