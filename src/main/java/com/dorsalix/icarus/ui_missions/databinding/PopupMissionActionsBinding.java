/*
 * Binds the popup_mission_actions layout by finding each required child view by ID and exposing it
 * as a final public field next to the CardView root. Control always runs inflate, then bind, then
 * the private constructor. Both inflate overloads end in bind, and bind is the only caller of the
 * constructor. Bind builds an instance only after all twelve lookups return a view, so every
 * returned binding has every reference set. If a child is absent, bind throws instead of returning
 * a partial binding.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;
import com.dorsalix.icarus.ui_missions.views.items.SortItem;

public final class PopupMissionActionsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * CardView so callers need no cast.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final SortItem dateAsc;

  @NonNull
  public final SortItem dateDest;

  @NonNull
  public final LinearLayout importMissionItem;

  @NonNull
  public final SortItem nameAsc;

  @NonNull
  public final SortItem nameDest;

  /**
   * A Barrier is a ConstraintLayout helper that draws nothing, yet bind requires it like any
   * visible child, so the layout must keep this ID on it.
   */
  @NonNull
  public final Barrier otherActionsEndBarrier;

  @NonNull
  public final TextView otherActionsLabel;

  @NonNull
  public final LinearLayout reloadItem;

  @NonNull
  public final TextView reloadLabel;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView sortLabel;

  @NonNull
  public final SortItem suggested;

  /**
   * Stores the references without checks because bind has already rejected every null before
   * calling here.
   */
  private PopupMissionActionsBinding(@NonNull CardView rootView, @NonNull SortItem dateAsc,
      @NonNull SortItem dateDest, @NonNull LinearLayout importMissionItem,
      @NonNull SortItem nameAsc, @NonNull SortItem nameDest,
      @NonNull Barrier otherActionsEndBarrier, @NonNull TextView otherActionsLabel,
      @NonNull LinearLayout reloadItem, @NonNull TextView reloadLabel, @NonNull View separator,
      @NonNull TextView sortLabel, @NonNull SortItem suggested) {
    this.rootView = rootView;
    this.dateAsc = dateAsc;
    this.dateDest = dateDest;
    this.importMissionItem = importMissionItem;
    this.nameAsc = nameAsc;
    this.nameDest = nameDest;
    this.otherActionsEndBarrier = otherActionsEndBarrier;
    this.otherActionsLabel = otherActionsLabel;
    this.reloadItem = reloadItem;
    this.reloadLabel = reloadLabel;
    this.separator = separator;
    this.sortLabel = sortLabel;
    this.suggested = suggested;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no LayoutParams from a container and is left detached for the
   * caller to place.
   */
  @NonNull
  public static PopupMissionActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to LayoutInflater only so the root receives LayoutParams suited to that
   * container, and attachToRoot stays false. Attaching by hand through addView keeps the inflated
   * CardView as the value given to bind, where attachToRoot true would have returned the parent.
   * When attachToParent is true, parent must be non-null, or addView throws NullPointerException.
   */
  @NonNull
  public static PopupMissionActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_mission_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMissionActionsBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so the value assigned last survives the break and names
    // the view that was not found.
    int id;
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

      id = R.id.importMissionItem;
      LinearLayout importMissionItem = ViewBindings.findChildViewById(rootView, id);
      if (importMissionItem == null) {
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

      id = R.id.otherActionsEndBarrier;
      Barrier otherActionsEndBarrier = ViewBindings.findChildViewById(rootView, id);
      if (otherActionsEndBarrier == null) {
        break missingId;
      }

      id = R.id.otherActionsLabel;
      TextView otherActionsLabel = ViewBindings.findChildViewById(rootView, id);
      if (otherActionsLabel == null) {
        break missingId;
      }

      id = R.id.reloadItem;
      LinearLayout reloadItem = ViewBindings.findChildViewById(rootView, id);
      if (reloadItem == null) {
        break missingId;
      }

      id = R.id.reloadLabel;
      TextView reloadLabel = ViewBindings.findChildViewById(rootView, id);
      if (reloadLabel == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.sortLabel;
      TextView sortLabel = ViewBindings.findChildViewById(rootView, id);
      if (sortLabel == null) {
        break missingId;
      }

      id = R.id.suggested;
      SortItem suggested = ViewBindings.findChildViewById(rootView, id);
      if (suggested == null) {
        break missingId;
      }

      // The cast requires the layout root to be a CardView; a root of any other type throws
      // ClassCastException here.
      return new PopupMissionActionsBinding((CardView) rootView, dateAsc, dateDest,
          importMissionItem, nameAsc, nameDest, otherActionsEndBarrier, otherActionsLabel,
          reloadItem, reloadLabel, separator, sortLabel, suggested);
    }
    // Converts the integer ID into its full package:type/entry resource name for the message. Only
    // the first missing ID in lookup order is reported, even when several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
