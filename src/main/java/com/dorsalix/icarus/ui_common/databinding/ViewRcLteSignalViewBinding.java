/*
 * Binds the view_rc_lte_signal_view layout, which holds a Group plus two icon and label pairs
 * under a ConstraintLayout root. inflate builds the tree and calls bind. bind resolves the five
 * ids in field order and either returns a fully populated binding or throws for the first id it
 * cannot resolve.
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
 * ViewBinding implementation for view_rc_lte_signal_view.xml layout
 */
public final class ViewRcLteSignalViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group; changing its visibility changes the visibility of each view it
   * references.
   */
  @NonNull
  public final Group lteGroup;

  @NonNull
  public final ImageView lteSignalIcon;

  @NonNull
  public final TextView lteSignalLabel;

  @NonNull
  public final ImageView rcSignalIcon;

  @NonNull
  public final TextView rcSignalLabel;

  private ViewRcLteSignalViewBinding(@NonNull ConstraintLayout rootView, @NonNull Group lteGroup,
      @NonNull ImageView lteSignalIcon, @NonNull TextView lteSignalLabel,
      @NonNull ImageView rcSignalIcon, @NonNull TextView rcSignalLabel) {
    this.rootView = rootView;
    this.lteGroup = lteGroup;
    this.lteSignalIcon = lteSignalIcon;
    this.lteSignalLabel = lteSignalLabel;
    this.rcSignalIcon = rcSignalIcon;
    this.rcSignalLabel = rcSignalLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRcLteSignalViewBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is inflated without container layout params and left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRcLteSignalViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout root; when attachToParent is true,
    // parent must be non-null, since addView is called on it.
    View root = inflater.inflate(R.layout.view_rc_lte_signal_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRcLteSignalViewBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so if lteSignalIcon is the first missing view, id equals
    // R.id.lteSignalIcon when the block is left and the later lookups never run.
    missingId: {
      id = R.id.lteGroup;
      Group lteGroup = ViewBindings.findChildViewById(rootView, id);
      if (lteGroup == null) {
        break missingId;
      }

      id = R.id.lteSignalIcon;
      ImageView lteSignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (lteSignalIcon == null) {
        break missingId;
      }

      id = R.id.lteSignalLabel;
      TextView lteSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (lteSignalLabel == null) {
        break missingId;
      }

      id = R.id.rcSignalIcon;
      ImageView rcSignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (rcSignalIcon == null) {
        break missingId;
      }

      id = R.id.rcSignalLabel;
      TextView rcSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (rcSignalLabel == null) {
        break missingId;
      }

      // All five views were found; the root cast throws ClassCastException if the root is not a
      // ConstraintLayout.
      return new ViewRcLteSignalViewBinding((ConstraintLayout) rootView, lteGroup, lteSignalIcon,
          lteSignalLabel, rcSignalIcon, rcSignalLabel);
    }
    // Turns the remaining id into its package:id/name string, so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
