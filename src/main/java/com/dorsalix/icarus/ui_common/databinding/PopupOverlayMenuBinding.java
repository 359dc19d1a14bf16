/*
 * Wraps the popup_overlay_menu layout, whose root card holds one OverlayMenu found by id. inflate
 * builds the layout and passes the root to bind. bind returns a binding holding the root and the
 * OverlayMenu, or throws a NullPointerException naming the id when the menu view is absent.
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

import com.dorsalix.icarus.ui_common.OverlayMenu;
import com.dorsalix.icarus.ui_common.R;

public final class PopupOverlayMenuBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Set only through bind, so it is never null in a returned binding.
   */
  @NonNull
  public final OverlayMenu overlayMenu;

  private PopupOverlayMenuBinding(@NonNull CardView rootView,
      @NonNull OverlayMenu overlayMenu) {
    this.rootView = rootView;
    this.overlayMenu = overlayMenu;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupOverlayMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupOverlayMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the card as the return value; a given parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.popup_overlay_menu, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupOverlayMenuBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.overlayMenu;
      // Returns null, and so triggers the break, when no descendant of the root has this id.
      OverlayMenu overlayMenu = ViewBindings.findChildViewById(rootView, id);
      if (overlayMenu == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException here, after the lookup has
      // succeeded.
      return new PopupOverlayMenuBinding((CardView) rootView, overlayMenu);
    }
    // Converts the int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
