/*
 * Exposes the three children of an item_sort row, the two ImageViews and the sort name, as final
 * fields of one object. Callers inflate through either overload or pass an existing root to bind.
 * Every path runs the same id lookups, and the object is built only once all three views are
 * found.
 */
package com.dorsalix.icarus.ui_missions.databinding;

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

import com.dorsalix.icarus.ui_missions.R;

/**
 * Binding for item_sort: one sort option with its icon, name and direction arrow.
 */
public final class ItemSortBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView sortName;

  private ItemSortBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leftIcon, @NonNull ImageView rightIcon, @NonNull TextView sortName) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.rightIcon = rightIcon;
    this.sortName = sortName;
  }

  /**
   * Returns the same root that was passed to bind, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the root detached and without a parent to build its layout params against; the caller
   * adds it where needed.
   */
  @NonNull
  public static ItemSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSortBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id stays in id for the
    // message.
    int id;
    // Example: if leftIcon exists but rightIcon does not, id is R.id.rightIcon when the block
    // breaks, and sortName is never searched for.
    missingId: {
      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.sortName;
      TextView sortName = ViewBindings.findChildViewById(rootView, id);
      if (sortName == null) {
        break missingId;
      }

      // Reached only when all three lookups returned non-null, so every public field is non-null
      // from here on.
      return new ItemSortBinding((ConstraintLayout) rootView, leftIcon, rightIcon, sortName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
