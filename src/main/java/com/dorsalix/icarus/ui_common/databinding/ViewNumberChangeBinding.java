/*
 * Gives typed access to a number-entry layout: an EditText and four TextViews under a
 * ConstraintLayout root. The class only binds the views; it sets no listeners and changes no text.
 * inflate creates the hierarchy and hands the root to bind, which finds all five children in a
 * fixed order and throws a NullPointerException naming the first missing id, so an instance always
 * holds all five.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewNumberChangeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonDecreaseHundred;

  @NonNull
  public final TextView buttonDecreaseTen;

  @NonNull
  public final TextView buttonIncreaseHundred;

  @NonNull
  public final TextView buttonIncreaseTen;

  /**
   * Typed as EditText, so the view under this id must be an EditText or a subclass; any other
   * class fails with ClassCastException when bind assigns it.
   */
  @NonNull
  public final EditText inputEditText;

  private ViewNumberChangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonDecreaseHundred, @NonNull TextView buttonDecreaseTen,
      @NonNull TextView buttonIncreaseHundred, @NonNull TextView buttonIncreaseTen,
      @NonNull EditText inputEditText) {
    this.rootView = rootView;
    this.buttonDecreaseHundred = buttonDecreaseHundred;
    this.buttonDecreaseTen = buttonDecreaseTen;
    this.buttonIncreaseHundred = buttonIncreaseHundred;
    this.buttonIncreaseTen = buttonIncreaseTen;
    this.inputEditText = inputEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNumberChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewNumberChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout's own root comes back; a true attachToParent then
    // calls addView, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_number_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewNumberChangeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Example of the order: with only buttonIncreaseTen missing, the first three lookups succeed
      // and the exception names buttonIncreaseTen, while inputEditText is never searched.
      id = R.id.buttonDecreaseHundred;
      TextView buttonDecreaseHundred = ViewBindings.findChildViewById(rootView, id);
      if (buttonDecreaseHundred == null) {
        break missingId;
      }

      id = R.id.buttonDecreaseTen;
      TextView buttonDecreaseTen = ViewBindings.findChildViewById(rootView, id);
      if (buttonDecreaseTen == null) {
        break missingId;
      }

      id = R.id.buttonIncreaseHundred;
      TextView buttonIncreaseHundred = ViewBindings.findChildViewById(rootView, id);
      if (buttonIncreaseHundred == null) {
        break missingId;
      }

      id = R.id.buttonIncreaseTen;
      TextView buttonIncreaseTen = ViewBindings.findChildViewById(rootView, id);
      if (buttonIncreaseTen == null) {
        break missingId;
      }

      id = R.id.inputEditText;
      EditText inputEditText = ViewBindings.findChildViewById(rootView, id);
      if (inputEditText == null) {
        break missingId;
      }

      // Four TextView arguments sit side by side, so swapping any two would still compile but wire
      // the wrong view into each field; the order must match the constructor.
      return new ViewNumberChangeBinding((ConstraintLayout) rootView, buttonDecreaseHundred,
          buttonDecreaseTen, buttonIncreaseHundred, buttonIncreaseTen, inputEditText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
