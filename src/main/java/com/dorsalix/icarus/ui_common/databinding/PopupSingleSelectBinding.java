/*
 * Wraps the popup_single_select layout, a CardView root holding a ConstraintLayout and a
 * RecyclerView, and exposes those views as typed final fields. Both inflate overloads lead into
 * bind. bind either builds the holder or throws with the first child ID it cannot find. The root
 * is stored twice, as rootView and as cardContainer.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class PopupSingleSelectBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final RecyclerView recyclerView;

  private PopupSingleSelectBinding(@NonNull CardView rootView, @NonNull CardView cardContainer,
      @NonNull ConstraintLayout container, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.container = container;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupSingleSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupSingleSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The inflater always gets attachToRoot false, so the parent only supplies layout parameters.
    // Attaching is done by the addView below, which needs a non-null parent whenever attachToRoot
    // is true.
    View root = inflater.inflate(R.layout.popup_single_select, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupSingleSelectBinding bind(@NonNull View rootView) {
    // This cast runs before any lookup, so a root that is not a CardView fails with
    // ClassCastException before a missing child is ever reported. The same object later fills both
    // rootView and cardContainer.
    CardView cardContainer = (CardView) rootView;

    int id;
    missingId: {
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new PopupSingleSelectBinding((CardView) rootView, cardContainer, container,
          recyclerView);
    }
    // id still holds the lookup that failed. For example, if container was found but recyclerView
    // was not, it holds R.id.recyclerView, so the message names that entry's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
