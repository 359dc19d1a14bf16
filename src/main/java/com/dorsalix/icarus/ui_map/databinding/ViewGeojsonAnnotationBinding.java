/*
 * Binds the GeoJSON annotation layout, a CardView wrapping a RecyclerView, to typed fields.
 * inflate builds R.layout.view_geojson_annotation, and bind checks for the RecyclerView, throwing
 * a NullPointerException with its resource name if it is missing.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_map.R;

public final class ViewGeojsonAnnotationBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Refers to the same CardView object as rootView, because the card is the layout's root; it is
   * exposed both here and through getRoot.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final RecyclerView recyclerView;

  private ViewGeojsonAnnotationBinding(@NonNull CardView rootView, @NonNull CardView card,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.card = card;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGeojsonAnnotationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGeojsonAnnotationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false only shapes the layout params; attaching happens next
    // and needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.view_geojson_annotation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGeojsonAnnotationBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with that view's id in "id".
    int id;
    missingId: {
      // The card needs no lookup because it is the root itself. The cast throws ClassCastException
      // if rootView is not a CardView, before the RecyclerView id is ever checked.
      CardView card = (CardView) rootView;

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The root is cast again for the private rootView field, so card and rootView end up holding
      // the identical reference.
      return new ViewGeojsonAnnotationBinding((CardView) rootView, card, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
