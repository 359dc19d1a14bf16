/*
 * Wraps the view_hold_button layout so callers reach its image button and label through typed
 * fields. Both inflate overloads inflate the layout and pass its root to bind. bind finds each
 * child by ID, casts the root to ConstraintLayout and builds the binding, and it also works on a
 * view that was already inflated.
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
 * Owns {@code view_hold_button}. Two IDs: the {@code ImageView}
 * with id {@code holdMissionButton}, and the {@code TextView}
 * {@code holdMissionLabel}.
 */
public final class ViewHoldButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView holdMissionButton;

  @NonNull
  public final TextView holdMissionLabel;

  private ViewHoldButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView holdMissionButton, @NonNull TextView holdMissionLabel) {
    this.rootView = rootView;
    this.holdMissionButton = holdMissionButton;
    this.holdMissionLabel = holdMissionLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHoldButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHoldButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to inflate, so the root still gets parent-based layout
    // parameters and attaching happens below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_hold_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHoldButtonBinding bind(@NonNull View rootView) {
    int id;
    // id holds the last ID looked up, so a break leaves it naming the missing child; the button is
    // checked before the label, so only the first absent one is reported.
    missingId: {
      id = R.id.holdMissionButton;
      ImageView holdMissionButton = ViewBindings.findChildViewById(rootView, id);
      if (holdMissionButton == null) {
        break missingId;
      }

      id = R.id.holdMissionLabel;
      TextView holdMissionLabel = ViewBindings.findChildViewById(rootView, id);
      if (holdMissionLabel == null) {
        break missingId;
      }

      return new ViewHoldButtonBinding((ConstraintLayout) rootView, holdMissionButton,
          holdMissionLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
