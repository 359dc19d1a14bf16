/*
 * Holds direct references to the views of one inflated item_mission row, so callers read them
 * without repeated lookups. inflate builds the view tree and hands it to bind. bind resolves each
 * child id and either returns a complete binding or throws, naming the first id it could not find.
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

/**
 * Binding for one mission row of item_mission. The root and missionContainer are the same view.
 */
public final class ItemMissionBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot. It is typed as ConstraintLayout because bind casts
   * the root to that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final ConstraintLayout missionContainer;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView waypoints;

  /**
   * Private: instances come only from bind, which has already checked that every view is present.
   */
  private ItemMissionBinding(@NonNull ConstraintLayout rootView, @NonNull TextView date, @NonNull TextView distance, @NonNull ImageView favoriteIcon, @NonNull ConstraintLayout missionContainer, @NonNull TextView name, @NonNull ImageView rightIcon, @NonNull ImageView thumbnail, @NonNull TextView time, @NonNull TextView waypoints) {
    this.rootView = rootView;
    this.date = date;
    this.distance = distance;
    this.favoriteIcon = favoriteIcon;
    this.missionContainer = missionContainer;
    this.name = name;
    this.rightIcon = rightIcon;
    this.thumbnail = thumbnail;
    this.time = time;
    this.waypoints = waypoints;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout attributes have no container to build layout parameters
    // from, and the row is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching, so LayoutInflater can build the root's layout
    // parameters from it; attaching is done by hand afterwards with addView.
    View root = inflater.inflate(R.layout.item_mission, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMissionBinding bind(@NonNull View rootView) {
    // Lookups run in field order and stop at the first missing view, whose id stays in id for the
    // message.
    int id;
    missingId: {
      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      // missionContainer needs no lookup because it is the root itself, cast to ConstraintLayout.
      // A root of another type throws ClassCastException here rather than a missing-id error.
      ConstraintLayout missionContainer = (ConstraintLayout) rootView;

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.waypoints;
      TextView waypoints = ViewBindings.findChildViewById(rootView, id);
      if (waypoints == null) {
        break missingId;
      }

      return new ItemMissionBinding((ConstraintLayout) rootView, date, distance, favoriteIcon, missionContainer, name, rightIcon, thumbnail, time, waypoints);
    }
    // Reached only through a break, so id holds the first missing view's id. Example: a row
    // lacking thumbnail reports the thumbnail id after date through rightIcon were found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
