/*
 * Wraps the popup_mission_executing layout, whose root card holds one MissionExecutingCard found
 * by id. inflate builds the layout and then calls bind, or bind can be used on a tree that already
 * exists. bind returns a binding only when that view is found, and otherwise throws a
 * NullPointerException naming the missing id.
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

import com.dorsalix.icarus.ui_common.MissionExecutingCard;
import com.dorsalix.icarus.ui_common.R;

public final class PopupMissionExecutingBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Set only by bind, after the lookup has returned non-null.
   */
  @NonNull
  public final MissionExecutingCard missionExecutingCard;

  private PopupMissionExecutingBinding(@NonNull CardView rootView,
      @NonNull MissionExecutingCard missionExecutingCard) {
    this.rootView = rootView;
    this.missionExecutingCard = missionExecutingCard;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMissionExecutingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMissionExecutingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the card as the return value; parent, if given, only shapes its LayoutParams
    // before addView.
    View root = inflater.inflate(R.layout.popup_mission_executing, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMissionExecutingBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.missionExecutingCard;
      // The lookup searches the root's descendants, so the root card itself can never match this
      // id.
      MissionExecutingCard missionExecutingCard = ViewBindings.findChildViewById(rootView, id);
      if (missionExecutingCard == null) {
        break missingId;
      }

      // The root is cast only here, so a root that is not a CardView fails with ClassCastException
      // after the lookup has succeeded.
      return new PopupMissionExecutingBinding((CardView) rootView, missionExecutingCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown when the single lookup returns null; id still holds missionExecutingCard.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
