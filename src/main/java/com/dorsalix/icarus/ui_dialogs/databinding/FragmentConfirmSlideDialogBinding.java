/*
 * Binds fragment_confirm_slide_dialog: a ConstraintLayout root holding title and description
 * texts, a ConfirmHoldButton and a cancel Button. bind searches for them in the order title,
 * description, confirmButton, cancel, and wraps them only when every one is present.
 */
package com.dorsalix.icarus.ui_dialogs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ConfirmHoldButton;
import com.dorsalix.icarus.ui_dialogs.R;

/**
 * Holds the views of fragment_confirm_slide_dialog.
 */
public final class FragmentConfirmSlideDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView description;

  @NonNull
  public final ConfirmHoldButton confirmButton;

  @NonNull
  public final Button cancel;

  private FragmentConfirmSlideDialogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView title, @NonNull TextView description, @NonNull ConfirmHoldButton confirmButton, @NonNull Button cancel) {
    this.rootView = rootView;
    this.title = title;
    this.description = description;
    this.confirmButton = confirmButton;
    this.cancel = cancel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmSlideDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmSlideDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends only layout params. The root is attached afterward when asked, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_confirm_slide_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmSlideDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id set to that view's ID, so only the first
    // missing view is reported and later views are never searched.
    missingId: {
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.confirmButton;
      // The view under this ID must be a ConfirmHoldButton, or the assignment from the generic
      // lookup throws ClassCastException.
      ConfirmHoldButton confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; any other root type throws ClassCastException.
      return new FragmentConfirmSlideDialogBinding((ConstraintLayout) rootView, title, description, confirmButton, cancel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as a NullPointerException naming the resource. For example, a layout
    // without confirmButton reports that ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
