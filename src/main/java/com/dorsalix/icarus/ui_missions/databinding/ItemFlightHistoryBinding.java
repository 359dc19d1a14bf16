/*
 * Gives typed access to the views of the item_flight_history layout: date, distance and time text
 * fields, each beside an icon, inside a ConstraintLayout root. Both inflate overloads end in bind,
 * which searches for the six child views by id in a fixed order. bind throws naming the first one
 * that is absent, so only a complete set reaches the private constructor.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

public final class ItemFlightHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView dateIcon;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView distanceIcon;

  /**
   * Same object as the root: bind casts rootView for this field instead of searching, so
   * missionContainer and getRoot always return one view.
   */
  @NonNull
  public final ConstraintLayout missionContainer;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView timeIcon;

  private ItemFlightHistoryBinding(@NonNull ConstraintLayout rootView, @NonNull TextView date,
      @NonNull ImageView dateIcon, @NonNull TextView distance, @NonNull ImageView distanceIcon,
      @NonNull ConstraintLayout missionContainer, @NonNull TextView time,
      @NonNull ImageView timeIcon) {
    this.rootView = rootView;
    this.date = date;
    this.dateIcon = dateIcon;
    this.distance = distance;
    this.distanceIcon = distanceIcon;
    this.missionContainer = missionContainer;
    this.time = time;
    this.timeIcon = timeIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFlightHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates against parent without attaching so the parent's layout parameters apply, then
   * attaches with addView only on request; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ItemFlightHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_flight_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFlightHistoryBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // id is set before each search, so a break leaves it on the view that was not found; with date
    // and dateIcon present but distance absent, the message names distance.
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.dateIcon;
      ImageView dateIcon = ViewBindings.findChildViewById(rootView, id);
      if (dateIcon == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.distanceIcon;
      ImageView distanceIcon = ViewBindings.findChildViewById(rootView, id);
      if (distanceIcon == null) {
        break missingId;
      }

      // No search and no change to id here, so this step never breaks the block; a root that is
      // not a ConstraintLayout throws ClassCastException at this cast.
      ConstraintLayout missionContainer = (ConstraintLayout) rootView;

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.timeIcon;
      ImageView timeIcon = ViewBindings.findChildViewById(rootView, id);
      if (timeIcon == null) {
        break missingId;
      }

      return new ItemFlightHistoryBinding((ConstraintLayout) rootView, date, dateIcon, distance,
          distanceIcon, missionContainer, time, timeIcon);
    }
    // Only reached through a break; getResourceName gives the readable id name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
