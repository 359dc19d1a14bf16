/*
 * Binds the inflated map settings popup layout to typed fields. inflate builds the view tree from
 * R.layout.view_autofly_map_settings_popup and hands its root to bind. bind looks up twenty child
 * views by id and passes them, with the root cast to ConstraintLayout, to the private constructor.
 * The finished object exposes each child as a public final field and the root through getRoot.
 * bind stops with a NullPointerException naming the first id it cannot find.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.dorsalix.icarus.ui_map.R;

/**
 * Holds references found once at bind time and never searches the tree again, so a view later
 * replaced under the same id is not reflected in these fields.
 */
public final class ViewAutoflyMapSettingsPopupBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, already typed as ConstraintLayout, so the cast in
   * bind is the only place the root's type is checked.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatCheckBox centerFlyingOnAircraft;

  @NonNull
  public final AppCompatCheckBox centerMissionOnAircraft;

  @NonNull
  public final Chip chipExecutingMission;

  @NonNull
  public final Chip chipFlying;

  /**
   * The Barrier, Guideline and Group fields are ConstraintLayout helpers that position or group
   * other views rather than draw content, yet bind still requires each of them to be present.
   */
  @NonNull
  public final Barrier chipsBarrier;

  @NonNull
  public final ImageView close;

  @NonNull
  public final View divider;

  @NonNull
  public final Barrier flyingEndBarrier;

  /**
   * Setting a Group's visibility applies it to every view the Group references in the layout, so
   * the views it references can be shown or hidden together through this one field.
   */
  @NonNull
  public final Group groupFlyingOptions;

  @NonNull
  public final Group groupMissionOptions;

  @NonNull
  public final Barrier optionsTopBarrier;

  @NonNull
  public final CardView settingsCard;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final TextView title;

  @NonNull
  public final AppCompatCheckBox zoomFlyingAuto;

  @NonNull
  public final AppCompatCheckBox zoomFlyingOnAircraftCheckBox;

  @NonNull
  public final AppCompatCheckBox zoomFlyingOnHomeCheckBox;

  @NonNull
  public final AppCompatCheckBox zoomFlyingOnPilotLocationCheckBox;

  @NonNull
  public final AppCompatCheckBox zoomMissionOnAircraft;

  @NonNull
  public final AppCompatCheckBox zoomMissionOnWaypointsCheckBox;

  /**
   * Private, so bind is the only way to create an instance; every field is therefore non-null once
   * an instance exists.
   */
  private ViewAutoflyMapSettingsPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox centerFlyingOnAircraft,
      @NonNull AppCompatCheckBox centerMissionOnAircraft, @NonNull Chip chipExecutingMission,
      @NonNull Chip chipFlying, @NonNull Barrier chipsBarrier, @NonNull ImageView close,
      @NonNull View divider, @NonNull Barrier flyingEndBarrier, @NonNull Group groupFlyingOptions,
      @NonNull Group groupMissionOptions, @NonNull Barrier optionsTopBarrier,
      @NonNull CardView settingsCard, @NonNull Guideline startGuideline, @NonNull TextView title,
      @NonNull AppCompatCheckBox zoomFlyingAuto,
      @NonNull AppCompatCheckBox zoomFlyingOnAircraftCheckBox,
      @NonNull AppCompatCheckBox zoomFlyingOnHomeCheckBox,
      @NonNull AppCompatCheckBox zoomFlyingOnPilotLocationCheckBox,
      @NonNull AppCompatCheckBox zoomMissionOnAircraft,
      @NonNull AppCompatCheckBox zoomMissionOnWaypointsCheckBox) {
    this.rootView = rootView;
    this.centerFlyingOnAircraft = centerFlyingOnAircraft;
    this.centerMissionOnAircraft = centerMissionOnAircraft;
    this.chipExecutingMission = chipExecutingMission;
    this.chipFlying = chipFlying;
    this.chipsBarrier = chipsBarrier;
    this.close = close;
    this.divider = divider;
    this.flyingEndBarrier = flyingEndBarrier;
    this.groupFlyingOptions = groupFlyingOptions;
    this.groupMissionOptions = groupMissionOptions;
    this.optionsTopBarrier = optionsTopBarrier;
    this.settingsCard = settingsCard;
    this.startGuideline = startGuideline;
    this.title = title;
    this.zoomFlyingAuto = zoomFlyingAuto;
    this.zoomFlyingOnAircraftCheckBox = zoomFlyingOnAircraftCheckBox;
    this.zoomFlyingOnHomeCheckBox = zoomFlyingOnHomeCheckBox;
    this.zoomFlyingOnPilotLocationCheckBox = zoomFlyingOnPilotLocationCheckBox;
    this.zoomMissionOnAircraft = zoomMissionOnAircraft;
    this.zoomMissionOnWaypointsCheckBox = zoomMissionOnWaypointsCheckBox;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view that was passed to bind; this is the view a caller adds to a container
    // or shows in a popup.
    return rootView;
  }

  /**
   * With no parent, the root element's layout params are not resolved against any container, and
   * the caller must attach the returned root itself.
   */
  @NonNull
  public static ViewAutoflyMapSettingsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAutoflyMapSettingsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build layout params suited to
    // that parent without adding the view, so both inflate paths reach bind with an unattached,
    // correctly parameterised root.
    View root = inflater.inflate(R.layout.view_autofly_map_settings_popup, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any tree already inflated from this layout. rootView must be a ConstraintLayout, or
   * the cast at construction throws ClassCastException after all lookups succeed.
   */
  @NonNull
  public static ViewAutoflyMapSettingsPopupBinding bind(@NonNull View rootView) {
    // On a missing view, leaves the block with that view's id in "id".
    int id;
    missingId: {
      // Each id is assigned before its lookup, and lookups stop at the first miss. For example, if
      // both chipFlying and title are absent, only chipFlying is reported, because it is searched
      // first.
      id = R.id.centerFlyingOnAircraft;
      // findChildViewById searches beneath rootView for a view with this id and returns null when
      // none exists, which triggers the break.
      AppCompatCheckBox centerFlyingOnAircraft = ViewBindings.findChildViewById(rootView, id);
      if (centerFlyingOnAircraft == null) {
        break missingId;
      }

      id = R.id.centerMissionOnAircraft;
      AppCompatCheckBox centerMissionOnAircraft = ViewBindings.findChildViewById(rootView, id);
      if (centerMissionOnAircraft == null) {
        break missingId;
      }

      id = R.id.chipExecutingMission;
      Chip chipExecutingMission = ViewBindings.findChildViewById(rootView, id);
      if (chipExecutingMission == null) {
        break missingId;
      }

      id = R.id.chipFlying;
      Chip chipFlying = ViewBindings.findChildViewById(rootView, id);
      if (chipFlying == null) {
        break missingId;
      }

      id = R.id.chipsBarrier;
      Barrier chipsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (chipsBarrier == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.flyingEndBarrier;
      Barrier flyingEndBarrier = ViewBindings.findChildViewById(rootView, id);
      if (flyingEndBarrier == null) {
        break missingId;
      }

      id = R.id.groupFlyingOptions;
      Group groupFlyingOptions = ViewBindings.findChildViewById(rootView, id);
      if (groupFlyingOptions == null) {
        break missingId;
      }

      id = R.id.groupMissionOptions;
      Group groupMissionOptions = ViewBindings.findChildViewById(rootView, id);
      if (groupMissionOptions == null) {
        break missingId;
      }

      id = R.id.optionsTopBarrier;
      Barrier optionsTopBarrier = ViewBindings.findChildViewById(rootView, id);
      if (optionsTopBarrier == null) {
        break missingId;
      }

      id = R.id.settingsCard;
      CardView settingsCard = ViewBindings.findChildViewById(rootView, id);
      if (settingsCard == null) {
        break missingId;
      }

      id = R.id.startGuideline;
      Guideline startGuideline = ViewBindings.findChildViewById(rootView, id);
      if (startGuideline == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.zoomFlyingAuto;
      AppCompatCheckBox zoomFlyingAuto = ViewBindings.findChildViewById(rootView, id);
      if (zoomFlyingAuto == null) {
        break missingId;
      }

      id = R.id.zoomFlyingOnAircraftCheckBox;
      AppCompatCheckBox zoomFlyingOnAircraftCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (zoomFlyingOnAircraftCheckBox == null) {
        break missingId;
      }

      id = R.id.zoomFlyingOnHomeCheckBox;
      AppCompatCheckBox zoomFlyingOnHomeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (zoomFlyingOnHomeCheckBox == null) {
        break missingId;
      }

      id = R.id.zoomFlyingOnPilotLocationCheckBox;
      AppCompatCheckBox zoomFlyingOnPilotLocationCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (zoomFlyingOnPilotLocationCheckBox == null) {
        break missingId;
      }

      id = R.id.zoomMissionOnAircraft;
      AppCompatCheckBox zoomMissionOnAircraft = ViewBindings.findChildViewById(rootView, id);
      if (zoomMissionOnAircraft == null) {
        break missingId;
      }

      id = R.id.zoomMissionOnWaypointsCheckBox;
      AppCompatCheckBox zoomMissionOnWaypointsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (zoomMissionOnWaypointsCheckBox == null) {
        break missingId;
      }

      // Reached only when all twenty lookups returned non-null views, which is what makes the
      // constructor's @NonNull parameters hold.
      return new ViewAutoflyMapSettingsPopupBinding((ConstraintLayout) rootView,
          centerFlyingOnAircraft, centerMissionOnAircraft, chipExecutingMission, chipFlying,
          chipsBarrier, close, divider, flyingEndBarrier, groupFlyingOptions, groupMissionOptions,
          optionsTopBarrier, settingsCard, startGuideline, title, zoomFlyingAuto,
          zoomFlyingOnAircraftCheckBox, zoomFlyingOnHomeCheckBox, zoomFlyingOnPilotLocationCheckBox,
          zoomMissionOnAircraft, zoomMissionOnWaypointsCheckBox);
    }
    // Turns the numeric id into its resource name so the exception message says which view was
    // missing rather than showing a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null keeps bind's @NonNull return contract; callers get
    // either a complete binding or an exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
