/*
 * Gives typed access to the mission start card layout, twenty child views in all: labels, icons, a
 * list, a progress bar, layout helpers and several views of types from the ui_common package.
 * Callers reach it through inflate, which builds the hierarchy and passes its root to bind, or
 * call bind on a root they already hold. bind checks the children one at a time in the
 * alphabetical order of their ids and builds the object only after all are found, so no field is
 * null. The first missing child aborts binding with a NullPointerException naming that id, and
 * later children are not checked.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ConfirmHoldButton;
import com.dorsalix.icarus.ui_common.MissionRouteDetailsRow;
import com.dorsalix.icarus.ui_common.R;
import com.dorsalix.icarus.ui_common.TurbineConfigView;

public final class ViewMissionStartCardBinding implements ViewBinding {
  /**
   * The root that bind received, narrowed to ConstraintLayout; getRoot returns this same object,
   * which is what callers add to a container when they inflate without attaching.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView bladeName;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ImageView favoriteIcon;

  /**
   * Only the view itself is bound; this class sets neither an adapter nor a layout manager on it.
   */
  @NonNull
  public final RecyclerView favoriteSIList;

  @NonNull
  public final TextView favoriteTitle;

  @NonNull
  public final TextView geofenceStartWarningLabel;

  /**
   * Guideline and Barrier helpers count as required children too: a layout without this id fails
   * bind exactly as a missing label would.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final TextView missionName;

  @NonNull
  public final ImageView missionThumbnail;

  @NonNull
  public final ImageView openMissionsView;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The found view is assigned to MissionRouteDetailsRow; if the layout places another class under
   * this id, that assignment throws ClassCastException inside bind.
   */
  @NonNull
  public final MissionRouteDetailsRow routeDetails;

  @NonNull
  public final ImageView selectedMissionIcon;

  @NonNull
  public final TextView selectedMissionLabel;

  /**
   * Declared as plain View, so any view class under this id binds, and callers get no
   * widget-specific methods through it.
   */
  @NonNull
  public final View separator;

  @NonNull
  public final ConfirmHoldButton startButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final TurbineConfigView windConfig;

  /**
   * Private, so bind is the only way to build an instance, which is what guarantees every field is
   * non-null.
   */
  private ViewMissionStartCardBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView bladeName, @NonNull ImageView close, @NonNull ImageView favoriteIcon,
      @NonNull RecyclerView favoriteSIList, @NonNull TextView favoriteTitle,
      @NonNull TextView geofenceStartWarningLabel, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull TextView missionName,
      @NonNull ImageView missionThumbnail, @NonNull ImageView openMissionsView,
      @NonNull ProgressBar progressBar, @NonNull MissionRouteDetailsRow routeDetails,
      @NonNull ImageView selectedMissionIcon, @NonNull TextView selectedMissionLabel,
      @NonNull View separator, @NonNull ConfirmHoldButton startButton, @NonNull TextView title,
      @NonNull Barrier topBarrier, @NonNull TurbineConfigView windConfig) {
    this.rootView = rootView;
    this.bladeName = bladeName;
    this.close = close;
    this.favoriteIcon = favoriteIcon;
    this.favoriteSIList = favoriteSIList;
    this.favoriteTitle = favoriteTitle;
    this.geofenceStartWarningLabel = geofenceStartWarningLabel;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.missionName = missionName;
    this.missionThumbnail = missionThumbnail;
    this.openMissionsView = openMissionsView;
    this.progressBar = progressBar;
    this.routeDetails = routeDetails;
    this.selectedMissionIcon = selectedMissionIcon;
    this.selectedMissionLabel = selectedMissionLabel;
    this.separator = separator;
    this.startButton = startButton;
    this.title = title;
    this.topBarrier = topBarrier;
    this.windConfig = windConfig;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMissionStartCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMissionStartCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the returned view is the layout's own root rather than parent;
    // attaching, when asked for, happens on the next line.
    View root = inflater.inflate(R.layout.view_mission_start_card, parent, false);
    // attachToParent set to true with a null parent makes addView throw NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMissionStartCardBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // id is updated before each lookup, so after a break it holds the child that failed. With
      // close and title both missing, the break happens at close, and title is never searched.
      id = R.id.bladeName;
      TextView bladeName = ViewBindings.findChildViewById(rootView, id);
      if (bladeName == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.favoriteSIList;
      RecyclerView favoriteSIList = ViewBindings.findChildViewById(rootView, id);
      if (favoriteSIList == null) {
        break missingId;
      }

      id = R.id.favoriteTitle;
      TextView favoriteTitle = ViewBindings.findChildViewById(rootView, id);
      if (favoriteTitle == null) {
        break missingId;
      }

      id = R.id.geofenceStartWarningLabel;
      TextView geofenceStartWarningLabel = ViewBindings.findChildViewById(rootView, id);
      if (geofenceStartWarningLabel == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.missionName;
      TextView missionName = ViewBindings.findChildViewById(rootView, id);
      if (missionName == null) {
        break missingId;
      }

      id = R.id.missionThumbnail;
      ImageView missionThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (missionThumbnail == null) {
        break missingId;
      }

      id = R.id.openMissionsView;
      ImageView openMissionsView = ViewBindings.findChildViewById(rootView, id);
      if (openMissionsView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.routeDetails;
      MissionRouteDetailsRow routeDetails = ViewBindings.findChildViewById(rootView, id);
      if (routeDetails == null) {
        break missingId;
      }

      id = R.id.selectedMissionIcon;
      ImageView selectedMissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedMissionIcon == null) {
        break missingId;
      }

      id = R.id.selectedMissionLabel;
      TextView selectedMissionLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectedMissionLabel == null) {
        break missingId;
      }

      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.startButton;
      ConfirmHoldButton startButton = ViewBindings.findChildViewById(rootView, id);
      if (startButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.windConfig;
      TurbineConfigView windConfig = ViewBindings.findChildViewById(rootView, id);
      if (windConfig == null) {
        break missingId;
      }

      // The arguments must follow the constructor's parameter order; many neighbours share
      // TextView or ImageView, so swapping two of them would still compile but put views into the
      // wrong fields.
      return new ViewMissionStartCardBinding((ConstraintLayout) rootView, bladeName, close,
          favoriteIcon, favoriteSIList, favoriteTitle, geofenceStartWarningLabel, guidelineEnd,
          guidelineStart, missionName, missionThumbnail, openMissionsView, progressBar,
          routeDetails, selectedMissionIcon, selectedMissionLabel, separator, startButton, title,
          topBarrier, windConfig);
    }
    // getResourceName turns the numeric id into its package:type/name form, so the message
    // identifies the missing child by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
