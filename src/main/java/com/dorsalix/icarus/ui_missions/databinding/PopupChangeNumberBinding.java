/*
 * Gives typed access to the views of the popup_change_number card: two text views and five
 * buttons. The binding holds references only and sets no text or listeners, so callers wire the
 * step buttons and save after inflating or binding. Every inflate path funnels into bind, which
 * either returns a complete binding or throws before any object exists.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

/**
 * Binding for popup_change_number: a title, the current value, four step buttons and a save button,
 * rooted at a CardView.
 */
public final class PopupChangeNumberBinding implements ViewBinding {
  /**
   * The root is a CardView here, unlike the item layouts; bind casts to it, so binding a view with
   * another root type throws ClassCastException.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView changeNumberLabel;

  @NonNull
  public final TextView changeNumberValue;

  @NonNull
  public final Button minusMax;

  @NonNull
  public final Button minusMin;

  @NonNull
  public final Button plusMax;

  @NonNull
  public final Button plusMin;

  @NonNull
  public final Button save;

  private PopupChangeNumberBinding(@NonNull CardView rootView, @NonNull TextView changeNumberLabel, @NonNull TextView changeNumberValue, @NonNull Button minusMax, @NonNull Button minusMin, @NonNull Button plusMax, @NonNull Button plusMin, @NonNull Button save) {
    this.rootView = rootView;
    this.changeNumberLabel = changeNumberLabel;
    this.changeNumberValue = changeNumberValue;
    this.minusMax = minusMax;
    this.minusMin = minusMin;
    this.plusMax = plusMax;
    this.plusMin = plusMin;
    this.save = save;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupChangeNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-based layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupChangeNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and addView below is the only attach path; when
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.popup_change_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupChangeNumberBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id stays in id for the
    // message.
    int id;
    // Seven lookups run in the fixed order label, value, minusMax, minusMin, plusMax, plusMin,
    // save. Example: with minusMin absent, three lookups succeed, the fourth breaks out, and the
    // message names minusMin while the last three are never tried.
    missingId: {
      id = R.id.changeNumberLabel;
      TextView changeNumberLabel = ViewBindings.findChildViewById(rootView, id);
      if (changeNumberLabel == null) {
        break missingId;
      }

      id = R.id.changeNumberValue;
      TextView changeNumberValue = ViewBindings.findChildViewById(rootView, id);
      if (changeNumberValue == null) {
        break missingId;
      }

      id = R.id.minusMax;
      Button minusMax = ViewBindings.findChildViewById(rootView, id);
      if (minusMax == null) {
        break missingId;
      }

      id = R.id.minusMin;
      Button minusMin = ViewBindings.findChildViewById(rootView, id);
      if (minusMin == null) {
        break missingId;
      }

      id = R.id.plusMax;
      Button plusMax = ViewBindings.findChildViewById(rootView, id);
      if (plusMax == null) {
        break missingId;
      }

      id = R.id.plusMin;
      Button plusMin = ViewBindings.findChildViewById(rootView, id);
      if (plusMin == null) {
        break missingId;
      }

      id = R.id.save;
      Button save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      // Each argument is non-null here, matching the @NonNull fields.
      return new PopupChangeNumberBinding((CardView) rootView, changeNumberLabel, changeNumberValue, minusMax, minusMin, plusMax, plusMin, save);
    }
    // The message carries the resource name of the failed id, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
