/*
 * Binds the view_custom_message layout, whose ConstraintLayout root contains the clearInput image,
 * the description and label texts, and the input EditText. Inflate creates the view tree and
 * passes it to bind. Bind resolves the four children by ID and either returns a complete binding
 * or throws a NullPointerException naming the first missing ID. No listener or text is set here,
 * so any clearing of input must be wired up by the caller.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

public final class ViewCustomMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearInput;

  @NonNull
  public final TextView description;

  @NonNull
  public final EditText input;

  @NonNull
  public final TextView label;

  private ViewCustomMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearInput, @NonNull TextView description, @NonNull EditText input,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.clearInput = clearInput;
    this.description = description;
    this.input = input;
    this.label = label;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCustomMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent only shapes the root's LayoutParams; addView does the attaching so bind gets
   * the ConstraintLayout itself, and parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ViewCustomMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_custom_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCustomMessageBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run clearInput, description, input, label; the first null exits with id holding that
    // child's ID.
    missingId: {
      id = R.id.clearInput;
      ImageView clearInput = ViewBindings.findChildViewById(rootView, id);
      if (clearInput == null) {
        break missingId;
      }

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.input;
      EditText input = ViewBindings.findChildViewById(rootView, id);
      if (input == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Reached only when all four children were found, and the cast fails with ClassCastException
      // if the root is not a ConstraintLayout.
      return new ViewCustomMessageBinding((ConstraintLayout) rootView, clearInput, description,
          input, label);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
