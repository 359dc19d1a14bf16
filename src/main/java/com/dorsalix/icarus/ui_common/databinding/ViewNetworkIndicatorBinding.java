/*
 * Gives typed access to the offline indicator layout, an icon and a label under a ConstraintLayout
 * root. inflate builds the hierarchy and passes its root to bind; bind looks up both children,
 * checking offlineIcon before offlineLabel, and builds the object only when both are present,
 * otherwise throwing a NullPointerException that names the first missing id.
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

public final class ViewNetworkIndicatorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView offlineIcon;

  @NonNull
  public final TextView offlineLabel;

  private ViewNetworkIndicatorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView offlineIcon, @NonNull TextView offlineLabel) {
    this.rootView = rootView;
    this.offlineIcon = offlineIcon;
    this.offlineLabel = offlineLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNetworkIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNetworkIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation, so the returned view is the layout's root rather than
    // parent; attaching, when requested, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.view_network_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNetworkIndicatorBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.offlineIcon;
      ImageView offlineIcon = ViewBindings.findChildViewById(rootView, id);
      if (offlineIcon == null) {
        break missingId;
      }

      id = R.id.offlineLabel;
      TextView offlineLabel = ViewBindings.findChildViewById(rootView, id);
      if (offlineLabel == null) {
        break missingId;
      }

      // If both children are present but the root is not a ConstraintLayout, this cast throws
      // ClassCastException instead of the NullPointerException below.
      return new ViewNetworkIndicatorBinding((ConstraintLayout) rootView, offlineIcon, offlineLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
