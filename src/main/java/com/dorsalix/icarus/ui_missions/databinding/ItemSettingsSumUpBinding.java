/*
 * Wraps an inflated item_settings_sum_up view so its label and value text views can be reached as
 * fields. Both inflate overloads end in bind, which finds each child by id and either builds the
 * binding or throws.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

/**
 * Binding for item_settings_sum_up: one label and value line.
 */
public final class ItemSettingsSumUpBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final TextView value;

  private ItemSettingsSumUpBinding(@NonNull ConstraintLayout rootView, @NonNull TextView label, @NonNull TextView value) {
    this.rootView = rootView;
    this.label = label;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSettingsSumUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsSumUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by hand below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.item_settings_sum_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsSumUpBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id stays in id for the
    // message.
    int id;
    // A break out of this labelled block skips the return and lands on the throw, with id still
    // naming the lookup that failed.
    missingId: {
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // The cast needs a ConstraintLayout root; a root of any other view type throws
      // ClassCastException here.
      return new ItemSettingsSumUpBinding((ConstraintLayout) rootView, label, value);
    }
    // getResourceName gives the full package:id/entry form, so a missing value view yields a
    // message ending in ":id/value".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
