/*
 * Wraps the popup_rc_signal_details layout, whose root card holds one RcLteSignalDetailsView found
 * under the detailsView id. inflate builds the layout and then calls bind. bind returns a binding
 * holding the root and that view, or throws a NullPointerException naming the id when the view is
 * absent.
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
import com.dorsalix.icarus.ui_common.RcLteSignalDetailsView;

public final class PopupRcSignalDetailsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Set only by bind, after the lookup has returned non-null.
   */
  @NonNull
  public final RcLteSignalDetailsView detailsView;

  private PopupRcSignalDetailsBinding(@NonNull CardView rootView,
      @NonNull RcLteSignalDetailsView detailsView) {
    this.rootView = rootView;
    this.detailsView = detailsView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRcSignalDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRcSignalDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the card as the return value; a given parent only supplies LayoutParams.
    View root = inflater.inflate(R.layout.popup_rc_signal_details, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRcSignalDetailsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.detailsView;
      // The result is cast to RcLteSignalDetailsView on assignment, so a view of another class
      // under this id throws ClassCastException.
      RcLteSignalDetailsView detailsView = ViewBindings.findChildViewById(rootView, id);
      if (detailsView == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a CardView fails after the lookup
      // succeeds.
      return new PopupRcSignalDetailsBinding((CardView) rootView, detailsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the detailsView id by its resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
