/*
 * Binds the view_atlas_folder_item layout to typed references for a checkbox, a colour box, name,
 * date and size labels, folder and expand icons, a status icon with a progress bar, and spacer and
 * separator views. inflate creates the view and passes it to bind, which looks up twelve children
 * by ID and returns a binding or throws with the first missing ID's name. Unlike the other fields,
 * container is not searched for, so container and getRoot return one and the same object.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_map.R;

public final class ViewAtlasFolderItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatCheckBox, so the view under this ID must be that class or a subclass for
   * bind to succeed.
   */
  @NonNull
  public final AppCompatCheckBox checkBox;

  @NonNull
  public final View colorBoxView;

  /**
   * Same instance as rootView, so changes made through either, such as padding or listeners,
   * affect the one root layout.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView dateLabel;

  @NonNull
  public final Barrier detailsBarrierStart;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final ImageView folderIcon;

  @NonNull
  public final View folderPadding;

  @NonNull
  public final TextView nameLabel;

  @NonNull
  public final TextView sizeLabel;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final ProgressBar statusProgressBar;

  @NonNull
  public final View verticalSeparator;

  /**
   * rootView and container arrive as the same reference from bind.
   */
  private ViewAtlasFolderItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox checkBox, @NonNull View colorBoxView,
      @NonNull ConstraintLayout container, @NonNull TextView dateLabel,
      @NonNull Barrier detailsBarrierStart, @NonNull ImageView expandIcon,
      @NonNull ImageView folderIcon, @NonNull View folderPadding, @NonNull TextView nameLabel,
      @NonNull TextView sizeLabel, @NonNull ImageView statusIcon,
      @NonNull ProgressBar statusProgressBar, @NonNull View verticalSeparator) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.colorBoxView = colorBoxView;
    this.container = container;
    this.dateLabel = dateLabel;
    this.detailsBarrierStart = detailsBarrierStart;
    this.expandIcon = expandIcon;
    this.folderIcon = folderIcon;
    this.folderPadding = folderPadding;
    this.nameLabel = nameLabel;
    this.sizeLabel = sizeLabel;
    this.statusIcon = statusIcon;
    this.statusProgressBar = statusProgressBar;
    this.verticalSeparator = verticalSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAtlasFolderItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAtlasFolderItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left false here and done below, so bind always receives the inflated root
    // layout.
    View root = inflater.inflate(R.layout.view_atlas_folder_item, parent, false);
    // A true attachToParent needs a non-null parent, which is dereferenced without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAtlasFolderItemBinding bind(@NonNull View rootView) {
    // Assigned before each lookup, so a break leaves it naming the first view that was not found.
    int id;
    missingId: {
      id = R.id.checkBox;
      AppCompatCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.colorBoxView;
      View colorBoxView = ViewBindings.findChildViewById(rootView, id);
      if (colorBoxView == null) {
        break missingId;
      }

      // The root layout itself is the container.
      ConstraintLayout container = (ConstraintLayout) rootView;

      // The container step assigns no id, so id keeps R.id.colorBoxView until this line; container
      // can never be the reported missing view.
      id = R.id.dateLabel;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.detailsBarrierStart;
      Barrier detailsBarrierStart = ViewBindings.findChildViewById(rootView, id);
      if (detailsBarrierStart == null) {
        break missingId;
      }

      id = R.id.expandIcon;
      ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.folderIcon;
      ImageView folderIcon = ViewBindings.findChildViewById(rootView, id);
      if (folderIcon == null) {
        break missingId;
      }

      id = R.id.folderPadding;
      View folderPadding = ViewBindings.findChildViewById(rootView, id);
      if (folderPadding == null) {
        break missingId;
      }

      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.sizeLabel;
      TextView sizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeLabel == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.statusProgressBar;
      ProgressBar statusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (statusProgressBar == null) {
        break missingId;
      }

      id = R.id.verticalSeparator;
      View verticalSeparator = ViewBindings.findChildViewById(rootView, id);
      if (verticalSeparator == null) {
        break missingId;
      }

      // The root is cast a second time here. If it is not a ConstraintLayout, the earlier
      // container cast fails once checkBox and colorBoxView are found, before the remaining ten
      // lookups run.
      return new ViewAtlasFolderItemBinding((ConstraintLayout) rootView, checkBox, colorBoxView,
          container, dateLabel, detailsBarrierStart, expandIcon, folderIcon, folderPadding,
          nameLabel, sizeLabel, statusIcon, statusProgressBar, verticalSeparator);
    }
    // Reached only via a break; getResourceName turns the stored ID into its package:id/entry name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
