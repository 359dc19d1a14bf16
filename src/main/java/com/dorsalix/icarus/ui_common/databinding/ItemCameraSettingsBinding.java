/*
 * Gives typed access to the eight child views of item_camera_settings: two icons, two spaces and
 * four text views under a ConstraintLayout root. bind looks up the ids one by one and stops at the
 * first missing one, so a built instance has every field non-null. Callers either inflate a new
 * tree or pass an existing root to bind.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_camera_settings.
 */
public final class ItemCameraSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView iconStart;

  @NonNull
  public final Space spaceAfterStartIcon;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView labelEnd;

  @NonNull
  public final Space spaceAfterLabelEnd;

  @NonNull
  public final ImageView iconEnd;

  @NonNull
  public final TextView labelOnOff;

  /**
   * The constructor is private, so bind is the only way to get an instance, and it calls the
   * constructor only after all eight lookups succeed.
   */
  private ItemCameraSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView iconStart, @NonNull Space spaceAfterStartIcon, @NonNull TextView label, @NonNull TextView description, @NonNull TextView labelEnd, @NonNull Space spaceAfterLabelEnd, @NonNull ImageView iconEnd, @NonNull TextView labelOnOff) {
    this.rootView = rootView;
    this.iconStart = iconStart;
    this.spaceAfterStartIcon = spaceAfterStartIcon;
    this.label = label;
    this.description = description;
    this.labelEnd = labelEnd;
    this.spaceAfterLabelEnd = spaceAfterLabelEnd;
    this.iconEnd = iconEnd;
    this.labelOnOff = labelOnOff;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCameraSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the root's layout params come from no parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCameraSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so it can supply layout params; the root is added below only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_camera_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCameraSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order below and stop at the first miss. If several ids are absent, only
    // the first is named, for example iconStart before label.
    missingId: {
      // id is set before each lookup, so the message after the block names the view that failed.
      id = R.id.iconStart;
      ImageView iconStart = ViewBindings.findChildViewById(rootView, id);
      if (iconStart == null) {
        break missingId;
      }

      // The Space views are checked as well, so removing one from the layout makes binding fail
      // just as a missing label would.
      id = R.id.spaceAfterStartIcon;
      Space spaceAfterStartIcon = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterStartIcon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.labelEnd;
      TextView labelEnd = ViewBindings.findChildViewById(rootView, id);
      if (labelEnd == null) {
        break missingId;
      }

      id = R.id.spaceAfterLabelEnd;
      Space spaceAfterLabelEnd = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterLabelEnd == null) {
        break missingId;
      }

      id = R.id.iconEnd;
      ImageView iconEnd = ViewBindings.findChildViewById(rootView, id);
      if (iconEnd == null) {
        break missingId;
      }

      id = R.id.labelOnOff;
      TextView labelOnOff = ViewBindings.findChildViewById(rootView, id);
      if (labelOnOff == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a ConstraintLayout.
      return new ItemCameraSettingsBinding((ConstraintLayout) rootView, iconStart, spaceAfterStartIcon, label, description, labelEnd, spaceAfterLabelEnd, iconEnd, labelOnOff);
    }
    // Reached only through a break; id holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
