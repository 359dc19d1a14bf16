/*
 * Wraps the popup_megaphone layout, whose root card holds a MegaphoneView found by id. inflate
 * builds the layout and calls bind. bind throws a NullPointerException with the id's resource name
 * when that view is absent, and otherwise returns a binding holding the root and the
 * MegaphoneView.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.megaphone.MegaphoneView;

public final class PopupMegaphoneBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The MegaphoneView found under the cameraSettings id.
   */
  @NonNull
  public final MegaphoneView cameraSettings;

  private PopupMegaphoneBinding(@NonNull CardView rootView,
      @NonNull MegaphoneView cameraSettings) {
    this.rootView = rootView;
    this.cameraSettings = cameraSettings;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMegaphoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMegaphoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the card as the return value; a given parent only supplies its LayoutParams.
    View root = inflater.inflate(R.layout.popup_megaphone, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMegaphoneBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // This class has no cardContainer field, so the root is cast only once, when the binding is
    // built below.
    missingId: {
      id = R.id.cameraSettings;
      MegaphoneView cameraSettings = ViewBindings.findChildViewById(rootView, id);
      if (cameraSettings == null) {
        break missingId;
      }

      // The cast comes after the lookup, so a non-CardView root that does contain the view fails
      // here with ClassCastException.
      return new PopupMegaphoneBinding((CardView) rootView, cameraSettings);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the cameraSettings id by its resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
