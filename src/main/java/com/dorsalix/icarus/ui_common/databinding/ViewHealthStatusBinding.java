/*
 * Gives typed access to the R.layout.view_health_status layout, which holds a RecyclerView and a
 * TextView. inflate builds the tree, and bind finds list and normalStatusLabel by id, then wraps
 * them with the ConstraintLayout root.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewHealthStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView normalStatusLabel;

  private ViewHealthStatusBinding(@NonNull ConstraintLayout rootView, @NonNull RecyclerView list,
      @NonNull TextView normalStatusLabel) {
    this.rootView = rootView;
    this.list = list;
    this.normalStatusLabel = normalStatusLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHealthStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHealthStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params here. Attaching is done next, so attachToParent true
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.view_health_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHealthStatusBinding bind(@NonNull View rootView) {
    int id;
    // list is checked before normalStatusLabel, so when both are missing the message names list.
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.normalStatusLabel;
      TextView normalStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (normalStatusLabel == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast throws ClassCastException if rootView
      // is not a ConstraintLayout.
      return new ViewHealthStatusBinding((ConstraintLayout) rootView, list, normalStatusLabel);
    }
    // The failing id is turned into its full resource name so the message identifies the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
