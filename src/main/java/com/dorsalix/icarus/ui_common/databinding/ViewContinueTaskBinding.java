/*
 * Binds the view_continue_task layout, six TextViews under a ConstraintLayout root; four fields
 * are named as buttons and two as labels. Views are only found and stored here, with no text or
 * click handling attached, so callers wire each field after bind returns. inflate and bind follow
 * one path: inflate the layout, optionally add it to a parent, then resolve every child by ID or
 * throw.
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

public final class ViewContinueTaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Fields named as buttons are still typed TextView, so the lookup accepts a TextView or any
   * subclass of it, such as Button.
   */
  @NonNull
  public final TextView closeButton;

  @NonNull
  public final TextView continueTaskButton;

  @NonNull
  public final TextView descriptionLabel1;

  @NonNull
  public final TextView markCompletedButton;

  @NonNull
  public final TextView markFailedButton;

  @NonNull
  public final TextView titleLabel;

  private ViewContinueTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView closeButton, @NonNull TextView continueTaskButton,
      @NonNull TextView descriptionLabel1, @NonNull TextView markCompletedButton,
      @NonNull TextView markFailedButton, @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.continueTaskButton = continueTaskButton;
    this.descriptionLabel1 = descriptionLabel1;
    this.markCompletedButton = markCompletedButton;
    this.markFailedButton = markFailedButton;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewContinueTaskBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with no parent and attachToRoot false, so the addView step is skipped and the
    // root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewContinueTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    View root = inflater.inflate(R.layout.view_continue_task, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewContinueTaskBinding bind(@NonNull View rootView) {
    int id;
    // Children are searched in declared order, and the first missing one ends the search. For
    // example, a layout lacking markCompletedButton reports that ID after three successful lookups
    // and never checks markFailedButton or titleLabel.
    missingId: {
      id = R.id.closeButton;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.continueTaskButton;
      TextView continueTaskButton = ViewBindings.findChildViewById(rootView, id);
      if (continueTaskButton == null) {
        break missingId;
      }

      id = R.id.descriptionLabel1;
      TextView descriptionLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel1 == null) {
        break missingId;
      }

      id = R.id.markCompletedButton;
      TextView markCompletedButton = ViewBindings.findChildViewById(rootView, id);
      if (markCompletedButton == null) {
        break missingId;
      }

      id = R.id.markFailedButton;
      TextView markFailedButton = ViewBindings.findChildViewById(rootView, id);
      if (markFailedButton == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // This is reached only when all six lookups succeed. The ConstraintLayout cast then fails
      // with ClassCastException if the root is of another type.
      return new ViewContinueTaskBinding((ConstraintLayout) rootView, closeButton,
          continueTaskButton, descriptionLabel1, markCompletedButton, markFailedButton, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
