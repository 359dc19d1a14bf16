/*
 * Binds view_lens_control, giving typed access to its lens button and the label beside it. Both
 * inflate overloads end in bind, which is also the entry point for a view inflated elsewhere. bind
 * looks up the button, then the label, and either builds the binding or throws.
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
 * Owns {@code view_lens_control} — the lens control:
 * {@link #lensButton} and its {@link #lensLabel}.
 */
public final class ViewLensControlBinding implements ViewBinding {
  /**
   * Returned by getRoot; holds the root passed to bind, which must be a ConstraintLayout for the
   * cast in bind to succeed.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView lensButton;

  @NonNull
  public final TextView lensLabel;

  private ViewLensControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView lensButton, @NonNull TextView lensLabel) {
    this.rootView = rootView;
    this.lensButton = lensButton;
    this.lensLabel = lensLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLensControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching, so the caller must add getRoot to a
    // hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewLensControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_lens_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewLensControlBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets either failed lookup jump straight to the throw, with id still
    // holding the ID of the child that was missing.
    missingId: {
      id = R.id.lensButton;
      ImageView lensButton = ViewBindings.findChildViewById(rootView, id);
      if (lensButton == null) {
        break missingId;
      }

      id = R.id.lensLabel;
      TextView lensLabel = ViewBindings.findChildViewById(rootView, id);
      if (lensLabel == null) {
        break missingId;
      }

      return new ViewLensControlBinding((ConstraintLayout) rootView, lensButton, lensLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
