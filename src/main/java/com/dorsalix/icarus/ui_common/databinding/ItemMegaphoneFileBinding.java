/*
 * Binds the item_megaphone_file layout: a name label, a ConstraintLayout Group, date and time
 * texts, two icons, a size label and a more button. inflate creates the tree, and bind resolves
 * all eight ids in declaration order within a ConstraintLayout root, throwing on the first one
 * absent. The binding keeps every reference in a final field, so holders can set text, icons and
 * visibility without null checks.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_megaphone_file.
 */
public final class ItemMegaphoneFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView nameLabel;

  /**
   * A ConstraintLayout Group is a helper rather than a drawn widget. Changing its visibility or
   * elevation applies to every view it references, so toggling it shows or hides that whole set.
   */
  @NonNull
  public final Group favoriteGroup;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView timeIcon;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView sizeIcon;

  @NonNull
  public final TextView sizeLabel;

  /**
   * Typed as ImageView, so the view with this id must be an ImageView or a subclass for bind to
   * succeed.
   */
  @NonNull
  public final ImageView moreButton;

  private ItemMegaphoneFileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView nameLabel, @NonNull Group favoriteGroup, @NonNull TextView date, @NonNull ImageView timeIcon, @NonNull TextView time, @NonNull ImageView sizeIcon, @NonNull TextView sizeLabel, @NonNull ImageView moreButton) {
    this.rootView = rootView;
    this.nameLabel = nameLabel;
    this.favoriteGroup = favoriteGroup;
    this.date = date;
    this.timeIcon = timeIcon;
    this.time = time;
    this.sizeIcon = sizeIcon;
    this.sizeLabel = sizeLabel;
    this.moreButton = moreButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMegaphoneFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMegaphoneFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params, while attachToRoot false keeps the returned view the layout
    // root. The addView below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_megaphone_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMegaphoneFileBinding bind(@NonNull View rootView) {
    int id;
    // Eight lookups share one exit, and id is overwritten before each. If only sizeLabel is
    // absent, the first six lookups succeed, the break leaves id at R.id.sizeLabel and the
    // exception names sizeLabel.
    missingId: {
      id = R.id.nameLabel;
      TextView nameLabel = ViewBindings.findChildViewById(rootView, id);
      if (nameLabel == null) {
        break missingId;
      }

      id = R.id.favoriteGroup;
      // The group is found by id like any view. The generic result is cast to Group, so a
      // different type with this id throws ClassCastException.
      Group favoriteGroup = ViewBindings.findChildViewById(rootView, id);
      if (favoriteGroup == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.timeIcon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.sizeIcon;
      ImageView sizeIcon = ViewBindings.findChildViewById(rootView, id);
      if (sizeIcon == null) {
        break missingId;
      }

      id = R.id.sizeLabel;
      TextView sizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeLabel == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageView moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      return new ItemMegaphoneFileBinding((ConstraintLayout) rootView, nameLabel, favoriteGroup, date, timeIcon, time, sizeIcon, sizeLabel, moreButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
