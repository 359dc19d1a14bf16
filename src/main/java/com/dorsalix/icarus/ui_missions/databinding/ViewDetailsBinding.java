/*
 * Gives typed, non-null access to the views of the view_details layout, so callers need no
 * repeated findViewById calls or casts. Control runs from either inflate overload into the
 * three-argument inflate. That method inflates R.layout.view_details, adds the result to a parent
 * when asked, and hands the root to bind. bind can also be called directly on a tree that is
 * already inflated. It resolves 59 child views in a fixed order and builds the object through the
 * private constructor only once all of them are found, so a binding it returns never holds a null
 * field. The root must be a LinearLayout, because bind casts it to one.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ConfirmHoldButton;
import com.dorsalix.icarus.ui_common.MissionRouteDetailsRow;
import com.dorsalix.icarus.ui_common.TurbineConfigView;
import com.dorsalix.icarus.ui_missions.R;
import com.dorsalix.icarus.ui_missions.views.CustomMessageView;
import com.dorsalix.icarus.ui_missions.views.DetailsSettingsSumUpView;

/**
 * Holds one final reference for each looked-up child, plus the root. The constructor is private,
 * so instances come only from bind, and every field has already passed bind's null check. The
 * references are captured once. If views are later removed from the tree or replaced, the binding
 * keeps pointing at the old objects.
 */
public final class ViewDetailsBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Its LinearLayout type comes from the cast in
   * bind, which throws ClassCastException if the inflated root is any other class, even after all
   * 59 lookups succeed.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox autoCloseMissionViewCheckBox;

  /**
   * A Space takes part in measuring and layout but draws nothing, so this reference is useful
   * mainly for changing its size or visibility.
   */
  @NonNull
  public final Space bottomSpace;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView continueFromCoordinateIcon;

  @NonNull
  public final TextView continueFromCoordinateReverseLabel;

  @NonNull
  public final ImageView continueFromCoordinateReversedIcon;

  @NonNull
  public final TextView continueFromLastCoordinateButton;

  @NonNull
  public final ConstraintLayout continueFromLastCoordinateContainer;

  @NonNull
  public final ConstraintLayout continueFromLastPointContainer;

  @NonNull
  public final TextView continueFromLastPointLabel;

  @NonNull
  public final TextView continueFromLastPointReverseLabel;

  @NonNull
  public final TextView continueFromPointIcon;

  @NonNull
  public final ImageView continueFromPointReversedIcon;

  @NonNull
  public final CustomMessageView customMessageView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView dateIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView description1;

  /**
   * A ConstraintLayout Barrier positions itself from the views it references in the layout XML.
   * Views constrained to it move when those referenced views change size or visibility, and no
   * code here sets that list.
   */
  @NonNull
  public final Barrier descriptionBarrier;

  @NonNull
  public final ConfirmHoldButton detailsConfirmSlider;

  @NonNull
  public final LinearLayout favoriteContainer;

  @NonNull
  public final ImageView favoriteIcon;

  @NonNull
  public final TextView favoriteLabel;

  @NonNull
  public final Barrier geofenceBottomBarrier;

  /**
   * A ConstraintLayout Group applies its visibility and elevation to each view it references in
   * the layout XML. Calling setVisibility on this field therefore shows or hides all of those
   * members at once, and setting a member's visibility directly can be overridden by the group on
   * the next layout pass.
   */
  @NonNull
  public final Group geofenceGroup;

  @NonNull
  public final TextView geofenceStartWarningLabel;

  /**
   * A Guideline is an invisible anchor at a fixed offset or percentage of the ConstraintLayout.
   * Moving it at runtime, for example with setGuidelineBegin, shifts every view constrained to it.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Barrier historyBarrier;

  @NonNull
  public final ImageView historyExpandIcon;

  @NonNull
  public final TextView historyExpandLabel;

  @NonNull
  public final LinearLayout historyExpandView;

  @NonNull
  public final Group historyGroup;

  @NonNull
  public final TextView historyLabel;

  /**
   * This RecyclerView shows no rows until the caller gives it an adapter and a layout manager,
   * unless the layout XML names a layout manager itself.
   */
  @NonNull
  public final RecyclerView historyRecycler;

  /**
   * Declared as plain View, so any view class carrying this id is accepted by bind without a cast
   * failure.
   */
  @NonNull
  public final View historySeparator;

  @NonNull
  public final DetailsSettingsSumUpView missionSettings;

  @NonNull
  public final ImageView missionThumbnail;

  @NonNull
  public final ImageView missionTypeIcon;

  @NonNull
  public final TextView missionTypeLabel;

  @NonNull
  public final MissionRouteDetailsRow routeDetails;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final View separator1;

  @NonNull
  public final View separator2;

  @NonNull
  public final Barrier settingsBarrier;

  @NonNull
  public final Group slideToStartGroup;

  @NonNull
  public final Group startAtGroup;

  @NonNull
  public final TextView startAtLabel;

  @NonNull
  public final TextView startAtValue;

  @NonNull
  public final Barrier startMissionBarrier;

  @NonNull
  public final TextView startMissionButton;

  @NonNull
  public final View startMissionDivider;

  @NonNull
  public final Group startingMissionGroup;

  @NonNull
  public final TextView startingMissionLabel;

  @NonNull
  public final ProgressBar startingMissionProgressBar;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final Space topSpace;

  @NonNull
  public final Barrier topTypeBarrier;

  @NonNull
  public final TurbineConfigView turbineConfig;

  /**
   * Called only from bind, after each argument has been found and null-checked. The argument order
   * must match the field list exactly, because several neighbouring parameters share a type and a
   * swap would still type-check. For example, continueFromLastPointLabel and
   * continueFromLastPointReverseLabel are both TextView.
   */
  private ViewDetailsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox autoCloseMissionViewCheckBox, @NonNull Space bottomSpace,
      @NonNull ConstraintLayout container, @NonNull TextView continueFromCoordinateIcon,
      @NonNull TextView continueFromCoordinateReverseLabel,
      @NonNull ImageView continueFromCoordinateReversedIcon,
      @NonNull TextView continueFromLastCoordinateButton,
      @NonNull ConstraintLayout continueFromLastCoordinateContainer,
      @NonNull ConstraintLayout continueFromLastPointContainer,
      @NonNull TextView continueFromLastPointLabel,
      @NonNull TextView continueFromLastPointReverseLabel,
      @NonNull TextView continueFromPointIcon, @NonNull ImageView continueFromPointReversedIcon,
      @NonNull CustomMessageView customMessageView, @NonNull TextView date,
      @NonNull ImageView dateIcon, @NonNull TextView description, @NonNull TextView description1,
      @NonNull Barrier descriptionBarrier, @NonNull ConfirmHoldButton detailsConfirmSlider,
      @NonNull LinearLayout favoriteContainer, @NonNull ImageView favoriteIcon,
      @NonNull TextView favoriteLabel, @NonNull Barrier geofenceBottomBarrier,
      @NonNull Group geofenceGroup, @NonNull TextView geofenceStartWarningLabel,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull Barrier historyBarrier, @NonNull ImageView historyExpandIcon,
      @NonNull TextView historyExpandLabel, @NonNull LinearLayout historyExpandView,
      @NonNull Group historyGroup, @NonNull TextView historyLabel,
      @NonNull RecyclerView historyRecycler, @NonNull View historySeparator,
      @NonNull DetailsSettingsSumUpView missionSettings, @NonNull ImageView missionThumbnail,
      @NonNull ImageView missionTypeIcon, @NonNull TextView missionTypeLabel,
      @NonNull MissionRouteDetailsRow routeDetails, @NonNull NestedScrollView scrollContainer,
      @NonNull View separator1, @NonNull View separator2, @NonNull Barrier settingsBarrier,
      @NonNull Group slideToStartGroup, @NonNull Group startAtGroup,
      @NonNull TextView startAtLabel, @NonNull TextView startAtValue,
      @NonNull Barrier startMissionBarrier, @NonNull TextView startMissionButton,
      @NonNull View startMissionDivider, @NonNull Group startingMissionGroup,
      @NonNull TextView startingMissionLabel, @NonNull ProgressBar startingMissionProgressBar,
      @NonNull Barrier topBarrier, @NonNull Space topSpace, @NonNull Barrier topTypeBarrier,
      @NonNull TurbineConfigView turbineConfig) {
    // Each field is final and assigned exactly once here. The binding has no setters and no way to
    // rebind, so a fresh tree needs a fresh bind call.
    this.rootView = rootView;
    this.autoCloseMissionViewCheckBox = autoCloseMissionViewCheckBox;
    this.bottomSpace = bottomSpace;
    this.container = container;
    this.continueFromCoordinateIcon = continueFromCoordinateIcon;
    this.continueFromCoordinateReverseLabel = continueFromCoordinateReverseLabel;
    this.continueFromCoordinateReversedIcon = continueFromCoordinateReversedIcon;
    this.continueFromLastCoordinateButton = continueFromLastCoordinateButton;
    this.continueFromLastCoordinateContainer = continueFromLastCoordinateContainer;
    this.continueFromLastPointContainer = continueFromLastPointContainer;
    this.continueFromLastPointLabel = continueFromLastPointLabel;
    this.continueFromLastPointReverseLabel = continueFromLastPointReverseLabel;
    this.continueFromPointIcon = continueFromPointIcon;
    this.continueFromPointReversedIcon = continueFromPointReversedIcon;
    this.customMessageView = customMessageView;
    this.date = date;
    this.dateIcon = dateIcon;
    this.description = description;
    this.description1 = description1;
    this.descriptionBarrier = descriptionBarrier;
    this.detailsConfirmSlider = detailsConfirmSlider;
    this.favoriteContainer = favoriteContainer;
    this.favoriteIcon = favoriteIcon;
    this.favoriteLabel = favoriteLabel;
    this.geofenceBottomBarrier = geofenceBottomBarrier;
    this.geofenceGroup = geofenceGroup;
    this.geofenceStartWarningLabel = geofenceStartWarningLabel;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.historyBarrier = historyBarrier;
    this.historyExpandIcon = historyExpandIcon;
    this.historyExpandLabel = historyExpandLabel;
    this.historyExpandView = historyExpandView;
    this.historyGroup = historyGroup;
    this.historyLabel = historyLabel;
    this.historyRecycler = historyRecycler;
    this.historySeparator = historySeparator;
    this.missionSettings = missionSettings;
    this.missionThumbnail = missionThumbnail;
    this.missionTypeIcon = missionTypeIcon;
    this.missionTypeLabel = missionTypeLabel;
    this.routeDetails = routeDetails;
    this.scrollContainer = scrollContainer;
    this.separator1 = separator1;
    this.separator2 = separator2;
    this.settingsBarrier = settingsBarrier;
    this.slideToStartGroup = slideToStartGroup;
    this.startAtGroup = startAtGroup;
    this.startAtLabel = startAtLabel;
    this.startAtValue = startAtValue;
    this.startMissionBarrier = startMissionBarrier;
    this.startMissionButton = startMissionButton;
    this.startMissionDivider = startMissionDivider;
    this.startingMissionGroup = startingMissionGroup;
    this.startingMissionLabel = startingMissionLabel;
    this.startingMissionProgressBar = startingMissionProgressBar;
    this.topBarrier = topBarrier;
    this.topSpace = topSpace;
    this.topTypeBarrier = topTypeBarrier;
    this.turbineConfig = turbineConfig;
  }

  /**
   * Narrows ViewBinding's View return type to LinearLayout, so callers get LinearLayout methods
   * and layout params without casting.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot build LayoutParams for the root, so the root's layout_
    // attributes in the XML are not applied until the caller adds the view to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot, even when attachToParent is true. With false, inflate
    // returns the layout root itself, which bind needs. With true, it would return the parent.
    // Passing the parent still lets the inflater build matching LayoutParams from the root's
    // layout_ attributes.
    View root = inflater.inflate(R.layout.view_details, parent, false);
    // parent must be non-null whenever attachToParent is true, since it is dereferenced here. The
    // view is added before bind runs, so if bind then throws, the inflated view stays attached to
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Any exception from bind, whether a missing id or the wrong root type, passes straight
    // through to the caller of either inflate overload.
    return bind(root);
  }

  /**
   * Works on any view tree carrying these ids, not only one made by inflate.
   * ViewBindings.findChildViewById searches the descendants of rootView, and each result is stored
   * in a variable of the expected type. Because the lookup is generic, a view that has the right
   * id but the wrong class fails with ClassCastException at that assignment, not with the
   * missing-view error.
   */
  @NonNull
  public static ViewDetailsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out to the error below.
    int id;
    // A labeled block, not a loop. Each break jumps past the whole block to the error code below,
    // with id still holding the resource id that just failed. The final return is reached only
    // when no break happened.
    missingId: {
      // Lookups run in this fixed order, and the first miss stops the search. If both date and
      // turbineConfig are absent, only date is reported, and turbineConfig is never looked up.
      id = R.id.autoCloseMissionViewCheckBox;
      CheckBox autoCloseMissionViewCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (autoCloseMissionViewCheckBox == null) {
        break missingId;
      }

      id = R.id.bottomSpace;
      Space bottomSpace = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpace == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.continueFromCoordinateIcon;
      TextView continueFromCoordinateIcon = ViewBindings.findChildViewById(rootView, id);
      if (continueFromCoordinateIcon == null) {
        break missingId;
      }

      id = R.id.continueFromCoordinateReverseLabel;
      TextView continueFromCoordinateReverseLabel = ViewBindings.findChildViewById(rootView, id);
      if (continueFromCoordinateReverseLabel == null) {
        break missingId;
      }

      id = R.id.continueFromCoordinateReversedIcon;
      ImageView continueFromCoordinateReversedIcon = ViewBindings.findChildViewById(rootView, id);
      if (continueFromCoordinateReversedIcon == null) {
        break missingId;
      }

      id = R.id.continueFromLastCoordinateButton;
      TextView continueFromLastCoordinateButton = ViewBindings.findChildViewById(rootView, id);
      if (continueFromLastCoordinateButton == null) {
        break missingId;
      }

      id = R.id.continueFromLastCoordinateContainer;
      ConstraintLayout continueFromLastCoordinateContainer = ViewBindings.findChildViewById(rootView, id);
      if (continueFromLastCoordinateContainer == null) {
        break missingId;
      }

      id = R.id.continueFromLastPointContainer;
      ConstraintLayout continueFromLastPointContainer = ViewBindings.findChildViewById(rootView, id);
      if (continueFromLastPointContainer == null) {
        break missingId;
      }

      id = R.id.continueFromLastPointLabel;
      TextView continueFromLastPointLabel = ViewBindings.findChildViewById(rootView, id);
      if (continueFromLastPointLabel == null) {
        break missingId;
      }

      id = R.id.continueFromLastPointReverseLabel;
      TextView continueFromLastPointReverseLabel = ViewBindings.findChildViewById(rootView, id);
      if (continueFromLastPointReverseLabel == null) {
        break missingId;
      }

      id = R.id.continueFromPointIcon;
      TextView continueFromPointIcon = ViewBindings.findChildViewById(rootView, id);
      if (continueFromPointIcon == null) {
        break missingId;
      }

      id = R.id.continueFromPointReversedIcon;
      ImageView continueFromPointReversedIcon = ViewBindings.findChildViewById(rootView, id);
      if (continueFromPointReversedIcon == null) {
        break missingId;
      }

      id = R.id.customMessageView;
      // Custom view types such as this one require the layout to declare this exact class or a
      // subclass. A view of another class with this id would throw ClassCastException here.
      CustomMessageView customMessageView = ViewBindings.findChildViewById(rootView, id);
      if (customMessageView == null) {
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

      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.description1;
      TextView description1 = ViewBindings.findChildViewById(rootView, id);
      if (description1 == null) {
        break missingId;
      }

      // Barriers, Groups and Guidelines are required just like visible widgets. Deleting one from
      // the layout, even one that draws nothing, makes every bind fail.
      id = R.id.descriptionBarrier;
      Barrier descriptionBarrier = ViewBindings.findChildViewById(rootView, id);
      if (descriptionBarrier == null) {
        break missingId;
      }

      id = R.id.detailsConfirmSlider;
      ConfirmHoldButton detailsConfirmSlider = ViewBindings.findChildViewById(rootView, id);
      if (detailsConfirmSlider == null) {
        break missingId;
      }

      id = R.id.favoriteContainer;
      LinearLayout favoriteContainer = ViewBindings.findChildViewById(rootView, id);
      if (favoriteContainer == null) {
        break missingId;
      }

      id = R.id.favoriteIcon;
      ImageView favoriteIcon = ViewBindings.findChildViewById(rootView, id);
      if (favoriteIcon == null) {
        break missingId;
      }

      id = R.id.favoriteLabel;
      TextView favoriteLabel = ViewBindings.findChildViewById(rootView, id);
      if (favoriteLabel == null) {
        break missingId;
      }

      id = R.id.geofenceBottomBarrier;
      Barrier geofenceBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (geofenceBottomBarrier == null) {
        break missingId;
      }

      // Group is checked like any other child. A layout that drops the group element but keeps its
      // member views still fails this lookup.
      id = R.id.geofenceGroup;
      Group geofenceGroup = ViewBindings.findChildViewById(rootView, id);
      if (geofenceGroup == null) {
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

      id = R.id.historyBarrier;
      Barrier historyBarrier = ViewBindings.findChildViewById(rootView, id);
      if (historyBarrier == null) {
        break missingId;
      }

      id = R.id.historyExpandIcon;
      ImageView historyExpandIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyExpandIcon == null) {
        break missingId;
      }

      id = R.id.historyExpandLabel;
      TextView historyExpandLabel = ViewBindings.findChildViewById(rootView, id);
      if (historyExpandLabel == null) {
        break missingId;
      }

      id = R.id.historyExpandView;
      LinearLayout historyExpandView = ViewBindings.findChildViewById(rootView, id);
      if (historyExpandView == null) {
        break missingId;
      }

      id = R.id.historyGroup;
      Group historyGroup = ViewBindings.findChildViewById(rootView, id);
      if (historyGroup == null) {
        break missingId;
      }

      id = R.id.historyLabel;
      TextView historyLabel = ViewBindings.findChildViewById(rootView, id);
      if (historyLabel == null) {
        break missingId;
      }

      // Only the RecyclerView itself is looked up. Views inside its rows belong to the adapter's
      // own view holders and are not resolved here.
      id = R.id.historyRecycler;
      RecyclerView historyRecycler = ViewBindings.findChildViewById(rootView, id);
      if (historyRecycler == null) {
        break missingId;
      }

      // Separators and dividers typed as View accept any class with the matching id, so only a
      // missing id, not a changed widget class, can stop bind at these steps.
      id = R.id.historySeparator;
      View historySeparator = ViewBindings.findChildViewById(rootView, id);
      if (historySeparator == null) {
        break missingId;
      }

      id = R.id.missionSettings;
      DetailsSettingsSumUpView missionSettings = ViewBindings.findChildViewById(rootView, id);
      if (missionSettings == null) {
        break missingId;
      }

      id = R.id.missionThumbnail;
      ImageView missionThumbnail = ViewBindings.findChildViewById(rootView, id);
      if (missionThumbnail == null) {
        break missingId;
      }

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

      id = R.id.routeDetails;
      MissionRouteDetailsRow routeDetails = ViewBindings.findChildViewById(rootView, id);
      if (routeDetails == null) {
        break missingId;
      }

      // Only the presence of the NestedScrollView is checked. Its child may be any view, since
      // each descendant is found by id, whatever its nesting.
      id = R.id.scrollContainer;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.separator1;
      View separator1 = ViewBindings.findChildViewById(rootView, id);
      if (separator1 == null) {
        break missingId;
      }

      id = R.id.separator2;
      View separator2 = ViewBindings.findChildViewById(rootView, id);
      if (separator2 == null) {
        break missingId;
      }

      id = R.id.settingsBarrier;
      Barrier settingsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (settingsBarrier == null) {
        break missingId;
      }

      id = R.id.slideToStartGroup;
      Group slideToStartGroup = ViewBindings.findChildViewById(rootView, id);
      if (slideToStartGroup == null) {
        break missingId;
      }

      id = R.id.startAtGroup;
      Group startAtGroup = ViewBindings.findChildViewById(rootView, id);
      if (startAtGroup == null) {
        break missingId;
      }

      id = R.id.startAtLabel;
      TextView startAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (startAtLabel == null) {
        break missingId;
      }

      id = R.id.startAtValue;
      TextView startAtValue = ViewBindings.findChildViewById(rootView, id);
      if (startAtValue == null) {
        break missingId;
      }

      id = R.id.startMissionBarrier;
      Barrier startMissionBarrier = ViewBindings.findChildViewById(rootView, id);
      if (startMissionBarrier == null) {
        break missingId;
      }

      id = R.id.startMissionButton;
      TextView startMissionButton = ViewBindings.findChildViewById(rootView, id);
      if (startMissionButton == null) {
        break missingId;
      }

      id = R.id.startMissionDivider;
      View startMissionDivider = ViewBindings.findChildViewById(rootView, id);
      if (startMissionDivider == null) {
        break missingId;
      }

      id = R.id.startingMissionGroup;
      Group startingMissionGroup = ViewBindings.findChildViewById(rootView, id);
      if (startingMissionGroup == null) {
        break missingId;
      }

      id = R.id.startingMissionLabel;
      TextView startingMissionLabel = ViewBindings.findChildViewById(rootView, id);
      if (startingMissionLabel == null) {
        break missingId;
      }

      id = R.id.startingMissionProgressBar;
      ProgressBar startingMissionProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (startingMissionProgressBar == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.topSpace;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      id = R.id.topTypeBarrier;
      Barrier topTypeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topTypeBarrier == null) {
        break missingId;
      }

      id = R.id.turbineConfig;
      // This is the last lookup. Passing it means all 59 children were found, and control falls
      // through to the constructor call instead of breaking.
      TurbineConfigView turbineConfig = ViewBindings.findChildViewById(rootView, id);
      if (turbineConfig == null) {
        break missingId;
      }

      // The root cast happens here, after every child lookup. A tree whose root is not a
      // LinearLayout therefore fails only after all ids were found, with ClassCastException and
      // not the missing-view message.
      return new ViewDetailsBinding((LinearLayout) rootView, autoCloseMissionViewCheckBox,
          bottomSpace, container, continueFromCoordinateIcon, continueFromCoordinateReverseLabel,
          continueFromCoordinateReversedIcon, continueFromLastCoordinateButton,
          continueFromLastCoordinateContainer, continueFromLastPointContainer,
          continueFromLastPointLabel, continueFromLastPointReverseLabel, continueFromPointIcon,
          continueFromPointReversedIcon, customMessageView, date, dateIcon, description,
          description1, descriptionBarrier, detailsConfirmSlider, favoriteContainer, favoriteIcon,
          favoriteLabel, geofenceBottomBarrier, geofenceGroup, geofenceStartWarningLabel,
          guidelineEnd, guidelineStart, historyBarrier, historyExpandIcon, historyExpandLabel,
          historyExpandView, historyGroup, historyLabel, historyRecycler, historySeparator,
          missionSettings, missionThumbnail, missionTypeIcon, missionTypeLabel, routeDetails,
          scrollContainer, separator1, separator2, settingsBarrier, slideToStartGroup,
          startAtGroup, startAtLabel, startAtValue, startMissionBarrier, startMissionButton,
          startMissionDivider, startingMissionGroup, startingMissionLabel,
          startingMissionProgressBar, topBarrier, topSpace, topTypeBarrier, turbineConfig);
    }
    // Reached only through a break. Every path here passes an assignment to id, which satisfies
    // Java's definite-assignment rule for the uninitialised local. getResourceName yields a string
    // of the form package:type/entry. For example, a missing description1 gives a name ending in
    // id/description1.
    String missingId = rootView.getResources().getResourceName(id);
    // Reports a missing child as NullPointerException. Callers that want to handle a layout
    // mismatch must catch that type, or ClassCastException for a wrongly typed view or root, since
    // no checked exception is declared.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
