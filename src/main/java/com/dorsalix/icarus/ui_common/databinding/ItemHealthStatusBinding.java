/*
 * Binds the item_health_status layout, exposing its root again as container along with two text
 * views. bind casts the root first, then finds label and description by id, throwing on the first
 * missing one. container and getRoot() return the same object.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_health_status.
 */
public final class ItemHealthStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView description;

  private ItemHealthStatusBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout container, @NonNull TextView label, @NonNull TextView description) {
    this.rootView = rootView;
    this.container = container;
    this.label = label;
    this.description = description;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHealthStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHealthStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. attachToRoot is false so the layout root is
    // returned and added below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.item_health_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHealthStatusBinding bind(@NonNull View rootView) {
    // container is the root view itself, not a lookup result. The cast therefore runs before any
    // id check, and a root that is not a ConstraintLayout throws ClassCastException even when
    // label and description exist.
    ConstraintLayout container = (ConstraintLayout) rootView;

    int id;
    // With label present and description absent, id is R.id.description at the break, so the
    // message names description.
    missingId: {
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

      return new ItemHealthStatusBinding((ConstraintLayout) rootView, container, label, description);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
