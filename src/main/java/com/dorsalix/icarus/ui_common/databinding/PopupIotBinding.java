/*
 * Binds the popup_iot layout's root card and its four child views to typed fields: an error text,
 * a status dot image, and status and title labels. inflate creates the layout and passes the root
 * to bind. bind searches for each id in order and throws a NullPointerException naming the first
 * id it cannot find, so a binding is built only when every view is present.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Instances exist only through bind, so callers can use every field without null checks.
 */
public final class PopupIotBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same CardView as the root, so this field and getRoot return one object.
   */
  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView statusDot;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final TextView titleLabel;

  private PopupIotBinding(@NonNull CardView rootView, @NonNull CardView cardContainer,
      @NonNull TextView errorText, @NonNull ImageView statusDot, @NonNull TextView statusLabel,
      @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.errorText = errorText;
    this.statusDot = statusDot;
    this.statusLabel = statusLabel;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupIotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupIotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false makes the inflater return the card itself; a given parent only supplies LayoutParams
    // here.
    View root = inflater.inflate(R.layout.popup_iot, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupIotBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // The four lookups run in order. If only statusLabel is missing, errorText and statusDot are
    // found, the third lookup breaks, and the error names statusLabel without titleLabel ever
    // being searched.
    missingId: {
      // Throws ClassCastException here if the root is not a CardView.
      CardView cardContainer = (CardView) rootView;

      id = R.id.errorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.statusDot;
      ImageView statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      return new PopupIotBinding((CardView) rootView, cardContainer, errorText, statusDot,
          statusLabel, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown only for the first missing id; no binding is created.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
