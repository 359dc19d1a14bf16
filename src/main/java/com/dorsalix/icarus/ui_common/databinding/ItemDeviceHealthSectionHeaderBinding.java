/*
 * Binds the item_device_health_section_header layout, exposing a divider, an icon and a header
 * text found by id under a ConstraintLayout root. inflate builds the tree and passes it to bind,
 * which checks the three ids in order and throws on the first one absent. A returned binding
 * therefore always holds all three views.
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

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_device_health_section_header.
 */
public final class ItemDeviceHealthSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so whatever widget carries this id in the layout is accepted without a
   * cast failure.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final ImageView headerIcon;

  @NonNull
  public final TextView headerText;

  private ItemDeviceHealthSectionHeaderBinding(@NonNull ConstraintLayout rootView, @NonNull View divider, @NonNull ImageView headerIcon, @NonNull TextView headerText) {
    this.rootView = rootView;
    this.divider = divider;
    this.headerIcon = headerIcon;
    this.headerText = headerText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceHealthSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceHealthSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params, but the inflater does not attach, so the layout root
    // is what reaches bind. Attaching happens next and requires a non-null parent.
    View root = inflater.inflate(R.layout.item_device_health_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceHealthSectionHeaderBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run divider, headerIcon, headerText. If divider is present but headerIcon is not,
    // the break leaves id at R.id.headerIcon and the message names headerIcon.
    missingId: {
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.headerIcon;
      ImageView headerIcon = ViewBindings.findChildViewById(rootView, id);
      if (headerIcon == null) {
        break missingId;
      }

      id = R.id.headerText;
      TextView headerText = ViewBindings.findChildViewById(rootView, id);
      if (headerText == null) {
        break missingId;
      }

      return new ItemDeviceHealthSectionHeaderBinding((ConstraintLayout) rootView, divider, headerIcon, headerText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
