/*
 * Binds the popup_missions_sort layout, whose CardView root holds four SortItem children. Inflate
 * builds the view tree and passes it to bind, which finds each child by ID and hands all four to
 * the private constructor. If any lookup fails, bind throws a NullPointerException naming that ID,
 * so a returned instance never holds a null child.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;
import com.dorsalix.icarus.ui_missions.views.items.SortItem;

public final class PopupMissionsSortBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final SortItem dateAsc;

  @NonNull
  public final SortItem dateDest;

  @NonNull
  public final SortItem nameAsc;

  @NonNull
  public final SortItem nameDest;

  private PopupMissionsSortBinding(@NonNull CardView rootView, @NonNull SortItem dateAsc,
      @NonNull SortItem dateDest, @NonNull SortItem nameAsc, @NonNull SortItem nameDest) {
    this.rootView = rootView;
    this.dateAsc = dateAsc;
    this.dateDest = dateDest;
    this.nameAsc = nameAsc;
    this.nameDest = nameDest;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMissionsSortBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Parent is used only to derive LayoutParams; attaching happens afterward through addView so
   * bind gets the inflated CardView, and a null parent with attachToParent true fails at addView.
   */
  @NonNull
  public static PopupMissionsSortBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_missions_sort, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMissionsSortBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup leaves id at the ID just tried and leaves the block, skipping
    // construction entirely.
    missingId: {
      id = R.id.dateAsc;
      SortItem dateAsc = ViewBindings.findChildViewById(rootView, id);
      if (dateAsc == null) {
        break missingId;
      }

      id = R.id.dateDest;
      SortItem dateDest = ViewBindings.findChildViewById(rootView, id);
      if (dateDest == null) {
        break missingId;
      }

      id = R.id.nameAsc;
      SortItem nameAsc = ViewBindings.findChildViewById(rootView, id);
      if (nameAsc == null) {
        break missingId;
      }

      id = R.id.nameDest;
      SortItem nameDest = ViewBindings.findChildViewById(rootView, id);
      if (nameDest == null) {
        break missingId;
      }

      // A root that is not a CardView throws ClassCastException at this cast.
      return new PopupMissionsSortBinding((CardView) rootView, dateAsc, dateDest, nameAsc, nameDest);
    }
    // Checks run dateAsc, dateDest, nameAsc, nameDest, so if both name items are missing the
    // message names nameAsc alone.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
