/*
 * Caches the six child views of one item_settings row after a single lookup pass. Both inflate
 * overloads end in bind. bind finds each child by id in field order and throws with the resource
 * name of the first one that is absent.
 */
package com.dorsalix.icarus.ui_missions.databinding;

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

import com.dorsalix.icarus.ui_missions.R;

/**
 * Binding for item_settings: a label and value row with an info line, an edit icon and a separator.
 */
public final class ItemSettingsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView editIcon;

  @NonNull
  public final ImageView infoIcon;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final TextView label;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView value;

  /**
   * Reached only from bind, once all six lookups have succeeded.
   */
  private ItemSettingsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView editIcon, @NonNull ImageView infoIcon, @NonNull TextView infoLabel, @NonNull TextView label, @NonNull View separator, @NonNull TextView value) {
    this.rootView = rootView;
    this.editIcon = editIcon;
    this.infoIcon = infoIcon;
    this.infoLabel = infoLabel;
    this.label = label;
    this.separator = separator;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the layout's root, which bind has cast to ConstraintLayout.
    return rootView;
  }

  @NonNull
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the root's layout attributes have no container to
    // resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView below, so a given parent still shapes the root's layout
    // parameters during inflation.
    View root = inflater.inflate(R.layout.item_settings, parent, false);
    // A true attachToParent requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSettingsBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id stays in id for the
    // message.
    int id;
    missingId: {
      id = R.id.editIcon;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      id = R.id.infoIcon;
      ImageView infoIcon = ViewBindings.findChildViewById(rootView, id);
      if (infoIcon == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.separator;
      // separator is looked up as a plain View, so any view type under that id satisfies it.
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.value;
      TextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after every child was found; a different
      // root type fails with ClassCastException.
      return new ItemSettingsBinding((ConstraintLayout) rootView, editIcon, infoIcon, infoLabel, label, separator, value);
    }
    // Example: a layout missing only label passes the three earlier lookups and breaks at label,
    // and the message names label's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
