/*
 * Binds the popup_tasks_type layout: a CardView root with six LinearLayouts, six ImageViews and
 * six TextViews, grouped by the name prefixes corridor, jobs, mapping, smartInspect, tasks and
 * waypoint. Inflate produces the view tree and hands it to bind. Bind looks up all eighteen
 * children by ID in a fixed order and passes them to the private constructor. Bind returns an
 * instance only when every lookup succeeds and otherwise throws a NullPointerException naming the
 * first absent ID, so the public fields are never null.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

public final class PopupTasksTypeBinding implements ViewBinding {
  /**
   * Returned by getRoot typed as CardView, so callers can use card properties without casting.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView corridorIcon;

  @NonNull
  public final TextView corridorLabel;

  @NonNull
  public final LinearLayout corridorMissionsItem;

  @NonNull
  public final ImageView jobsIcon;

  @NonNull
  public final LinearLayout jobsItem;

  @NonNull
  public final TextView jobsLabel;

  @NonNull
  public final ImageView mappingIcon;

  @NonNull
  public final TextView mappingLabel;

  @NonNull
  public final LinearLayout mappingMissionsItem;

  /**
   * This text view and waypoints do not end in Label like the other four; each field name matches
   * exactly the ID that bind looks up.
   */
  @NonNull
  public final TextView smartInspect;

  @NonNull
  public final ImageView smartInspectIcon;

  @NonNull
  public final LinearLayout smartInspectItem;

  @NonNull
  public final ImageView tasksIcon;

  @NonNull
  public final LinearLayout tasksItem;

  @NonNull
  public final TextView tasksLabel;

  @NonNull
  public final ImageView waypointIcon;

  @NonNull
  public final LinearLayout waypointMissionsItem;

  @NonNull
  public final TextView waypoints;

  /**
   * Several parameters share a type, so the argument order in bind must follow this list exactly;
   * a swap of two TextViews or two ImageViews would still compile and bind the wrong view to a
   * field.
   */
  private PopupTasksTypeBinding(@NonNull CardView rootView, @NonNull ImageView corridorIcon,
      @NonNull TextView corridorLabel, @NonNull LinearLayout corridorMissionsItem,
      @NonNull ImageView jobsIcon, @NonNull LinearLayout jobsItem,
      @NonNull TextView jobsLabel, @NonNull ImageView mappingIcon,
      @NonNull TextView mappingLabel, @NonNull LinearLayout mappingMissionsItem,
      @NonNull TextView smartInspect, @NonNull ImageView smartInspectIcon,
      @NonNull LinearLayout smartInspectItem, @NonNull ImageView tasksIcon,
      @NonNull LinearLayout tasksItem, @NonNull TextView tasksLabel,
      @NonNull ImageView waypointIcon, @NonNull LinearLayout waypointMissionsItem,
      @NonNull TextView waypoints) {
    this.rootView = rootView;
    this.corridorIcon = corridorIcon;
    this.corridorLabel = corridorLabel;
    this.corridorMissionsItem = corridorMissionsItem;
    this.jobsIcon = jobsIcon;
    this.jobsItem = jobsItem;
    this.jobsLabel = jobsLabel;
    this.mappingIcon = mappingIcon;
    this.mappingLabel = mappingLabel;
    this.mappingMissionsItem = mappingMissionsItem;
    this.smartInspect = smartInspect;
    this.smartInspectIcon = smartInspectIcon;
    this.smartInspectItem = smartInspectItem;
    this.tasksIcon = tasksIcon;
    this.tasksItem = tasksItem;
    this.tasksLabel = tasksLabel;
    this.waypointIcon = waypointIcon;
    this.waypointMissionsItem = waypointMissionsItem;
    this.waypoints = waypoints;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupTasksTypeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent supplies only LayoutParams during inflation; attaching is done separately with
   * addView so bind still receives the inflated CardView rather than the parent. A null parent
   * combined with attachToParent true throws NullPointerException at addView.
   */
  @NonNull
  public static PopupTasksTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_tasks_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Runs the lookups in field declaration order, and each result must be non-null before the next
   * lookup starts.
   */
  @NonNull
  public static PopupTasksTypeBinding bind(@NonNull View rootView) {
    int id;
    // With the labeled block, a break jumps straight to the error path below with id still set, so
    // one message-building site serves all eighteen checks.
    missingId: {
      id = R.id.corridorIcon;
      ImageView corridorIcon = ViewBindings.findChildViewById(rootView, id);
      if (corridorIcon == null) {
        break missingId;
      }

      id = R.id.corridorLabel;
      TextView corridorLabel = ViewBindings.findChildViewById(rootView, id);
      if (corridorLabel == null) {
        break missingId;
      }

      id = R.id.corridorMissionsItem;
      LinearLayout corridorMissionsItem = ViewBindings.findChildViewById(rootView, id);
      if (corridorMissionsItem == null) {
        break missingId;
      }

      id = R.id.jobsIcon;
      ImageView jobsIcon = ViewBindings.findChildViewById(rootView, id);
      if (jobsIcon == null) {
        break missingId;
      }

      id = R.id.jobsItem;
      LinearLayout jobsItem = ViewBindings.findChildViewById(rootView, id);
      if (jobsItem == null) {
        break missingId;
      }

      id = R.id.jobsLabel;
      TextView jobsLabel = ViewBindings.findChildViewById(rootView, id);
      if (jobsLabel == null) {
        break missingId;
      }

      id = R.id.mappingIcon;
      ImageView mappingIcon = ViewBindings.findChildViewById(rootView, id);
      if (mappingIcon == null) {
        break missingId;
      }

      id = R.id.mappingLabel;
      TextView mappingLabel = ViewBindings.findChildViewById(rootView, id);
      if (mappingLabel == null) {
        break missingId;
      }

      id = R.id.mappingMissionsItem;
      LinearLayout mappingMissionsItem = ViewBindings.findChildViewById(rootView, id);
      if (mappingMissionsItem == null) {
        break missingId;
      }

      id = R.id.smartInspect;
      TextView smartInspect = ViewBindings.findChildViewById(rootView, id);
      if (smartInspect == null) {
        break missingId;
      }

      id = R.id.smartInspectIcon;
      ImageView smartInspectIcon = ViewBindings.findChildViewById(rootView, id);
      if (smartInspectIcon == null) {
        break missingId;
      }

      id = R.id.smartInspectItem;
      LinearLayout smartInspectItem = ViewBindings.findChildViewById(rootView, id);
      if (smartInspectItem == null) {
        break missingId;
      }

      id = R.id.tasksIcon;
      ImageView tasksIcon = ViewBindings.findChildViewById(rootView, id);
      if (tasksIcon == null) {
        break missingId;
      }

      id = R.id.tasksItem;
      LinearLayout tasksItem = ViewBindings.findChildViewById(rootView, id);
      if (tasksItem == null) {
        break missingId;
      }

      id = R.id.tasksLabel;
      TextView tasksLabel = ViewBindings.findChildViewById(rootView, id);
      if (tasksLabel == null) {
        break missingId;
      }

      id = R.id.waypointIcon;
      ImageView waypointIcon = ViewBindings.findChildViewById(rootView, id);
      if (waypointIcon == null) {
        break missingId;
      }

      id = R.id.waypointMissionsItem;
      LinearLayout waypointMissionsItem = ViewBindings.findChildViewById(rootView, id);
      if (waypointMissionsItem == null) {
        break missingId;
      }

      id = R.id.waypoints;
      TextView waypoints = ViewBindings.findChildViewById(rootView, id);
      if (waypoints == null) {
        break missingId;
      }

      // The cast assumes the layout's root element is a CardView; any other root throws
      // ClassCastException here.
      return new PopupTasksTypeBinding((CardView) rootView, corridorIcon, corridorLabel,
          corridorMissionsItem, jobsIcon, jobsItem, jobsLabel, mappingIcon, mappingLabel,
          mappingMissionsItem, smartInspect, smartInspectIcon, smartInspectItem, tasksIcon,
          tasksItem, tasksLabel, waypointIcon, waypointMissionsItem, waypoints);
    }
    // Example: if only mappingLabel and waypoints are missing, the block breaks at mappingLabel
    // because it is checked first, and the message names only that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
