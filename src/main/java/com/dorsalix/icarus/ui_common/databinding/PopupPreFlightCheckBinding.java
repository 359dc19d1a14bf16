/*
 * Wraps the popup_pre_flight_check layout, whose root card holds one PreFlightView found by id.
 * inflate builds the layout and hands the root to bind. bind returns a binding with the root and
 * that view, or throws a NullPointerException naming the id when the view is absent.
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
import com.dorsalix.icarus.ui_common.pre_flight_check.PreFlightView;

public final class PopupPreFlightCheckBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Filled only by bind after a successful lookup, so it is never null.
   */
  @NonNull
  public final PreFlightView preFlightView;

  private PopupPreFlightCheckBinding(@NonNull CardView rootView,
      @NonNull PreFlightView preFlightView) {
    this.rootView = rootView;
    this.preFlightView = preFlightView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupPreFlightCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupPreFlightCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false means the card itself is returned; a given parent only shapes its
    // LayoutParams.
    View root = inflater.inflate(R.layout.popup_pre_flight_check, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupPreFlightCheckBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.preFlightView;
      // Only the root's descendants are searched, and the result is cast to PreFlightView on
      // assignment.
      PreFlightView preFlightView = ViewBindings.findChildViewById(rootView, id);
      if (preFlightView == null) {
        break missingId;
      }

      // The root is cast here, so a root that is not a CardView fails with ClassCastException
      // after the lookup.
      return new PopupPreFlightCheckBinding((CardView) rootView, preFlightView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only when the preFlightView lookup returned null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
