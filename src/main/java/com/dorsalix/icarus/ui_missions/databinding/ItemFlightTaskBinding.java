/*
 * Gives typed access to every view of the item_flight_task layout. These are the task name,
 * assigned status, context and job-name labels with their prefixes, and the date, time, distance
 * and waypoint readouts with icons. The layout also has geofence, history and mission-type rows, a
 * right icon, and the Guideline and Barrier helpers of the ConstraintLayout. Both inflate
 * overloads create the view and pass it to bind. bind resolves twenty-four views by id in the
 * order of the field names and takes missionContainer from the root itself. It throws naming the
 * first id it cannot find, so the private constructor only ever receives a full set.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

public final class ItemFlightTaskBinding implements ViewBinding {
  /**
   * The layout's top view, returned by getRoot and also stored as missionContainer.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is set once in the constructor and holds the view found under the id of the
   * same name; missionContainer is the only exception.
   */
  @NonNull
  public final TextView assignedStatus;

  @NonNull
  public final TextView contextName;

  @NonNull
  public final TextView contextNamePrefixLabel;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView dateIcon;

  @NonNull
  public final TextView distance;

  @NonNull
  public final ImageView distanceIcon;

  @NonNull
  public final TextView flightTaskName;

  @NonNull
  public final ImageView geofenceIcon;

  @NonNull
  public final TextView geofenceLabel;

  /**
   * guidelineEnd and guidelineStart are layout helpers, yet bind requires them like any other
   * view, so removing either from the layout makes binding fail.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final TextView historyLabel;

  /**
   * Also a constraint helper and also required; bind searches for it between historyLabel and
   * jobNameLabel.
   */
  @NonNull
  public final Barrier jobNameBarrier;

  @NonNull
  public final TextView jobNameLabel;

  @NonNull
  public final TextView jobNamePrefixLabel;

  /**
   * Not searched for: bind assigns the cast root here, so this field and getRoot refer to the same
   * view.
   */
  @NonNull
  public final ConstraintLayout missionContainer;

  @NonNull
  public final ImageView missionTypeIcon;

  @NonNull
  public final TextView missionTypeLabel;

  @NonNull
  public final ImageView rightIcon;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView timeIcon;

  @NonNull
  public final TextView waypoints;

  @NonNull
  public final ImageView waypointsIcon;

  /**
   * Private, so instances come only from bind. All arguments are positional and many share the
   * type TextView or ImageView, so a reordered call would still compile yet put views in the wrong
   * fields.
   */
  private ItemFlightTaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView assignedStatus, @NonNull TextView contextName,
      @NonNull TextView contextNamePrefixLabel, @NonNull TextView date,
      @NonNull ImageView dateIcon, @NonNull TextView distance, @NonNull ImageView distanceIcon,
      @NonNull TextView flightTaskName, @NonNull ImageView geofenceIcon,
      @NonNull TextView geofenceLabel, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ImageView historyIcon,
      @NonNull TextView historyLabel, @NonNull Barrier jobNameBarrier,
      @NonNull TextView jobNameLabel, @NonNull TextView jobNamePrefixLabel,
      @NonNull ConstraintLayout missionContainer, @NonNull ImageView missionTypeIcon,
      @NonNull TextView missionTypeLabel, @NonNull ImageView rightIcon, @NonNull TextView time,
      @NonNull ImageView timeIcon, @NonNull TextView waypoints, @NonNull ImageView waypointsIcon) {
    this.rootView = rootView;
    this.assignedStatus = assignedStatus;
    this.contextName = contextName;
    this.contextNamePrefixLabel = contextNamePrefixLabel;
    this.date = date;
    this.dateIcon = dateIcon;
    this.distance = distance;
    this.distanceIcon = distanceIcon;
    this.flightTaskName = flightTaskName;
    this.geofenceIcon = geofenceIcon;
    this.geofenceLabel = geofenceLabel;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.historyIcon = historyIcon;
    this.historyLabel = historyLabel;
    this.jobNameBarrier = jobNameBarrier;
    this.jobNameLabel = jobNameLabel;
    this.jobNamePrefixLabel = jobNamePrefixLabel;
    this.missionContainer = missionContainer;
    this.missionTypeIcon = missionTypeIcon;
    this.missionTypeLabel = missionTypeLabel;
    this.rightIcon = rightIcon;
    this.time = time;
    this.timeIcon = timeIcon;
    this.waypoints = waypoints;
    this.waypointsIcon = waypointsIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the view is not attached and gets no parent-based layout
   * parameters.
   */
  @NonNull
  public static ItemFlightTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent goes to the inflater with attach false, so its layout parameters apply without
   * attaching; addView attaches only when asked, and then parent must be non-null.
   */
  @NonNull
  public static ItemFlightTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_flight_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFlightTaskBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // id is set before each search, so a break carries out the id that failed. If only
    // geofenceLabel is absent, the first nine views are found, the search stops at the tenth, the
    // later views are never searched, and the message names geofenceLabel.
    missingId: {
      id = R.id.assignedStatus;
      TextView assignedStatus = ViewBindings.findChildViewById(rootView, id);
      if (assignedStatus == null) {
        break missingId;
      }

      id = R.id.contextName;
      TextView contextName = ViewBindings.findChildViewById(rootView, id);
      if (contextName == null) {
        break missingId;
      }

      id = R.id.contextNamePrefixLabel;
      TextView contextNamePrefixLabel = ViewBindings.findChildViewById(rootView, id);
      if (contextNamePrefixLabel == null) {
        break missingId;
      }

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

      id = R.id.flightTaskName;
      TextView flightTaskName = ViewBindings.findChildViewById(rootView, id);
      if (flightTaskName == null) {
        break missingId;
      }

      id = R.id.geofenceIcon;
      ImageView geofenceIcon = ViewBindings.findChildViewById(rootView, id);
      if (geofenceIcon == null) {
        break missingId;
      }

      id = R.id.geofenceLabel;
      TextView geofenceLabel = ViewBindings.findChildViewById(rootView, id);
      if (geofenceLabel == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      // findChildViewById infers its return type from the variable, so a view of some other class
      // under this id fails with ClassCastException instead of the missing-view message.
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.historyIcon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.id.historyLabel;
      TextView historyLabel = ViewBindings.findChildViewById(rootView, id);
      if (historyLabel == null) {
        break missingId;
      }

      id = R.id.jobNameBarrier;
      Barrier jobNameBarrier = ViewBindings.findChildViewById(rootView, id);
      if (jobNameBarrier == null) {
        break missingId;
      }

      id = R.id.jobNameLabel;
      TextView jobNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (jobNameLabel == null) {
        break missingId;
      }

      id = R.id.jobNamePrefixLabel;
      TextView jobNamePrefixLabel = ViewBindings.findChildViewById(rootView, id);
      if (jobNamePrefixLabel == null) {
        break missingId;
      }

      // No search and no change to id, so this step cannot break the block; a root that is not a
      // ConstraintLayout fails here with ClassCastException.
      ConstraintLayout missionContainer = (ConstraintLayout) rootView;

      id = R.id.missionTypeIcon;
      ImageView missionTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (missionTypeIcon == null) {
        break missingId;
      }

      id = R.id.missionTypeLabel;
      TextView missionTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (missionTypeLabel == null) {
        break missingId;
      }

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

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

      id = R.id.waypoints;
      TextView waypoints = ViewBindings.findChildViewById(rootView, id);
      if (waypoints == null) {
        break missingId;
      }

      id = R.id.waypointsIcon;
      ImageView waypointsIcon = ViewBindings.findChildViewById(rootView, id);
      if (waypointsIcon == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order, which matches the field order.
      return new ItemFlightTaskBinding((ConstraintLayout) rootView, assignedStatus, contextName,
          contextNamePrefixLabel, date, dateIcon, distance, distanceIcon, flightTaskName,
          geofenceIcon, geofenceLabel, guidelineEnd, guidelineStart, historyIcon, historyLabel,
          jobNameBarrier, jobNameLabel, jobNamePrefixLabel, missionContainer, missionTypeIcon,
          missionTypeLabel, rightIcon, time, timeIcon, waypoints, waypointsIcon);
    }
    // Only reached through a break; getResourceName turns the numeric id into its readable name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
