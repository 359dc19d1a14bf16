/*
 * Gives typed access to the popup_air_sense card: an icon, a title, a description and a
 * never-show-again check box. An instance comes from inflate, which builds the layout and calls
 * bind, or from calling bind on an existing tree. bind returns only when every child is present;
 * otherwise it throws and names the first missing id.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class PopupAirSenseBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView airSenseIcon;

  /**
   * The same object as rootView: bind assigns it from the root rather than from a child lookup.
   */
  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final CheckBox neverShowAgainCheckBox;

  @NonNull
  public final TextView titleText;

  private PopupAirSenseBinding(@NonNull CardView rootView, @NonNull ImageView airSenseIcon,
      @NonNull CardView cardContainer, @NonNull TextView descriptionText,
      @NonNull CheckBox neverShowAgainCheckBox, @NonNull TextView titleText) {
    this.rootView = rootView;
    this.airSenseIcon = airSenseIcon;
    this.cardContainer = cardContainer;
    this.descriptionText = descriptionText;
    this.neverShowAgainCheckBox = neverShowAgainCheckBox;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupAirSenseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because addView is called on it; parent
   * is also passed to the inflater so the root gets layout params.
   */
  @NonNull
  public static PopupAirSenseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_air_sense, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupAirSenseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.airSenseIcon;
      ImageView airSenseIcon = ViewBindings.findChildViewById(rootView, id);
      if (airSenseIcon == null) {
        break missingId;
      }

      // This cast runs after the airSenseIcon check but before the other lookups, so a root that
      // is not a CardView throws ClassCastException even when a later child is also missing.
      CardView cardContainer = (CardView) rootView;

      id = R.id.descriptionText;
      TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.neverShowAgainCheckBox;
      CheckBox neverShowAgainCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (neverShowAgainCheckBox == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new PopupAirSenseBinding((CardView) rootView, airSenseIcon, cardContainer,
          descriptionText, neverShowAgainCheckBox, titleText);
    }
    // id holds whichever lookup failed; for example, a missing titleText gives a message ending in
    // id/titleText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
