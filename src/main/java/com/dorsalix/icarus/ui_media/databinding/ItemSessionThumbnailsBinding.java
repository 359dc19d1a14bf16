/*
 * Gives typed access to the views of the item_session_thumbnails layout: a ConstraintLayout root
 * holding six thumbnail cells, each wrapped in its own ItemMediaThumbnailCellBinding. Both inflate
 * overloads create the view and pass it to bind, and bind can also be called directly on a view
 * inflated elsewhere. bind searches for cell1 through cell6 in order and binds each cell as soon
 * as it is found. It reaches the private constructor only when all six exist; otherwise it throws
 * a NullPointerException naming the first absent id.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class ItemSessionThumbnailsBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot; bind fills it by casting the view it receives,
   * not by a search.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each cellN field is the nested binding for the view with id cellN, built in bind and fixed for
   * the life of this object.
   */
  @NonNull
  public final ItemMediaThumbnailCellBinding cell1;

  @NonNull
  public final ItemMediaThumbnailCellBinding cell2;

  @NonNull
  public final ItemMediaThumbnailCellBinding cell3;

  @NonNull
  public final ItemMediaThumbnailCellBinding cell4;

  @NonNull
  public final ItemMediaThumbnailCellBinding cell5;

  @NonNull
  public final ItemMediaThumbnailCellBinding cell6;

  /**
   * Private, so every instance comes from bind after all six cells were found and bound.
   */
  private ItemSessionThumbnailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ItemMediaThumbnailCellBinding cell1, @NonNull ItemMediaThumbnailCellBinding cell2,
      @NonNull ItemMediaThumbnailCellBinding cell3, @NonNull ItemMediaThumbnailCellBinding cell4,
      @NonNull ItemMediaThumbnailCellBinding cell5, @NonNull ItemMediaThumbnailCellBinding cell6) {
    this.rootView = rootView;
    this.cell1 = cell1;
    this.cell2 = cell2;
    this.cell3 = cell3;
    this.cell4 = cell4;
    this.cell5 = cell5;
    this.cell6 = cell6;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionThumbnailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is handed to the inflater with attach set to false, so its layout parameters apply
   * without attaching; addView then attaches only when asked, which requires a non-null parent.
   */
  @NonNull
  public static ItemSessionThumbnailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_session_thumbnails, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionThumbnailsBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // id is set before each search, so a break carries out the id that failed; if cell3 is absent,
    // cell1 and cell2 are already bound and the message names cell3.
    missingId: {
      id = R.id.cell1;
      View cell1;
      cell1 = ViewBindings.findChildViewById(rootView, id);
      if (cell1 == null) {
        break missingId;
      }
      ItemMediaThumbnailCellBinding cell1Binding = ItemMediaThumbnailCellBinding.bind(cell1);

      id = R.id.cell2;
      View cell2;
      cell2 = ViewBindings.findChildViewById(rootView, id);
      if (cell2 == null) {
        break missingId;
      }
      ItemMediaThumbnailCellBinding cell2Binding = ItemMediaThumbnailCellBinding.bind(cell2);

      id = R.id.cell3;
      View cell3;
      cell3 = ViewBindings.findChildViewById(rootView, id);
      if (cell3 == null) {
        break missingId;
      }
      ItemMediaThumbnailCellBinding cell3Binding = ItemMediaThumbnailCellBinding.bind(cell3);

      id = R.id.cell4;
      View cell4;
      cell4 = ViewBindings.findChildViewById(rootView, id);
      if (cell4 == null) {
        break missingId;
      }
      ItemMediaThumbnailCellBinding cell4Binding = ItemMediaThumbnailCellBinding.bind(cell4);

      id = R.id.cell5;
      View cell5;
      cell5 = ViewBindings.findChildViewById(rootView, id);
      if (cell5 == null) {
        break missingId;
      }
      ItemMediaThumbnailCellBinding cell5Binding = ItemMediaThumbnailCellBinding.bind(cell5);

      id = R.id.cell6;
      View cell6;
      cell6 = ViewBindings.findChildViewById(rootView, id);
      if (cell6 == null) {
        break missingId;
      }
      ItemMediaThumbnailCellBinding cell6Binding = ItemMediaThumbnailCellBinding.bind(cell6);

      // The cast throws ClassCastException when rootView is not a ConstraintLayout, and that is
      // checked only after all six cells are bound.
      return new ItemSessionThumbnailsBinding((ConstraintLayout) rootView, cell1Binding,
          cell2Binding, cell3Binding, cell4Binding, cell5Binding, cell6Binding);
    }
    // Reached only through a break; the resource name replaces the bare number in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
