/*
 * Binds item_camera_settings_selector: an icon, a title and a NumberSelectorView under a
 * ConstraintLayout root. Both inflate overloads pass the inflated root to bind. bind checks the
 * three ids in order and throws at the first one missing, so a returned binding has all three
 * views.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.NumberSelectorView;
import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_camera_settings_selector.
 */
public final class ItemCameraSettingsSelectorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final TextView title;

  @NonNull
  public final NumberSelectorView selector;

  private ItemCameraSettingsSelectorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconStart, @NonNull TextView title, @NonNull NumberSelectorView selector) {
    this.rootView = rootView;
    this.iconStart = iconStart;
    this.title = title;
    this.selector = selector;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraSettingsSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraSettingsSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params during inflation; it receives the root below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_camera_settings_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraSettingsSelectorBinding bind(@NonNull View rootView) {
    int id;
    // Each break jumps past the return to the throw, with id naming the view that was not found.
    missingId: {
      id = R.id.iconStart;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.selector;
      // The lookup returns whatever view has this id; if that view is not a NumberSelectorView,
      // the assignment throws ClassCastException instead of reaching the missing-id path.
      NumberSelectorView selector = ViewBindings.findChildViewById(rootView, id);
      if (selector == null) {
        break missingId;
      }

      // The cast throws if the root is not a ConstraintLayout.
      return new ItemCameraSettingsSelectorBinding((ConstraintLayout) rootView, iconStart, title, selector);
    }
    // Only the first missing id is reported, in the order iconStart, title, selector.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
