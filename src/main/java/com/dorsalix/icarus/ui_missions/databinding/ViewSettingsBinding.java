/*
 * Holds typed references to the views of the view_settings layout so callers can reach each
 * settings row without repeated lookups. Both inflate overloads create the layout and hand its
 * root to bind. bind resolves every child by resource id in a fixed order and only then builds the
 * holder through the private constructor. A missing child stops binding with an exception naming
 * the first absent id, so no half-filled instance is ever returned. The root must be a
 * LinearLayout, since bind casts it, and getRoot returns that same object.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;
import com.dorsalix.icarus.ui_missions.views.items.SettingsItem;

public final class ViewSettingsBinding implements ViewBinding {
  /**
   * The layout's top view, kept private and exposed through getRoot; bind assigns it by casting
   * the passed view rather than by a lookup.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is final and non-null once the constructor runs, because bind only
   * calls the constructor after every lookup has succeeded.
   */
  @NonNull
  public final SettingsItem changeAPI;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final SettingsItem finishAction;

  @NonNull
  public final SettingsItem folderName;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final SettingsItem headingMode;

  @NonNull
  public final SettingsItem lostAction;

  @NonNull
  public final SettingsItem onRCLostAction;

  @NonNull
  public final NestedScrollView scrollContainer;

  @NonNull
  public final SettingsItem startWaypoint;

  @NonNull
  public final SettingsItem stopMode;

  @NonNull
  public final Space topSpace;

  @NonNull
  public final SettingsItem transitionalSpeed;

  @NonNull
  public final SettingsItem turnModeNoStop;

  @NonNull
  public final SettingsItem turnModeStop;

  /**
   * Only reachable through bind, which has already checked every argument for null; it just stores
   * the references and does no lookups.
   */
  private ViewSettingsBinding(@NonNull LinearLayout rootView, @NonNull SettingsItem changeAPI,
      @NonNull ConstraintLayout container, @NonNull SettingsItem finishAction,
      @NonNull SettingsItem folderName, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull SettingsItem headingMode,
      @NonNull SettingsItem lostAction, @NonNull SettingsItem onRCLostAction,
      @NonNull NestedScrollView scrollContainer, @NonNull SettingsItem startWaypoint,
      @NonNull SettingsItem stopMode, @NonNull Space topSpace,
      @NonNull SettingsItem transitionalSpeed, @NonNull SettingsItem turnModeNoStop,
      @NonNull SettingsItem turnModeStop) {
    this.rootView = rootView;
    this.changeAPI = changeAPI;
    this.container = container;
    this.finishAction = finishAction;
    this.folderName = folderName;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.headingMode = headingMode;
    this.lostAction = lostAction;
    this.onRCLostAction = onRCLostAction;
    this.scrollContainer = scrollContainer;
    this.startWaypoint = startWaypoint;
    this.stopMode = stopMode;
    this.topSpace = topSpace;
    this.transitionalSpeed = transitionalSpeed;
    this.turnModeNoStop = turnModeNoStop;
    this.turnModeStop = turnModeStop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent: the returned root gets no layout params from a
   * container and is not attached anywhere.
   */
  @NonNull
  public static ViewSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false lets the inflater build layout params from the
    // parent while still returning the inflated root itself, which bind needs; attaching then
    // happens separately through addView.
    View root = inflater.inflate(R.layout.view_settings, parent, false);
    // A caller passing true must also pass a parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child under rootView with ViewBindings.findChildViewById, which searches
   * descendants but not rootView itself. Checks run in field order, so if both changeAPI and
   * container are absent, the error names changeAPI.
   */
  @NonNull
  public static ViewSettingsBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.changeAPI;
      SettingsItem changeAPI = ViewBindings.findChildViewById(rootView, id);
      if (changeAPI == null) {
        break missingId;
      }

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.finishAction;
      SettingsItem finishAction = ViewBindings.findChildViewById(rootView, id);
      if (finishAction == null) {
        break missingId;
      }

      id = R.id.folderName;
      SettingsItem folderName = ViewBindings.findChildViewById(rootView, id);
      if (folderName == null) {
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

      id = R.id.headingMode;
      SettingsItem headingMode = ViewBindings.findChildViewById(rootView, id);
      if (headingMode == null) {
        break missingId;
      }

      id = R.id.lostAction;
      SettingsItem lostAction = ViewBindings.findChildViewById(rootView, id);
      if (lostAction == null) {
        break missingId;
      }

      id = R.id.onRCLostAction;
      SettingsItem onRCLostAction = ViewBindings.findChildViewById(rootView, id);
      if (onRCLostAction == null) {
        break missingId;
      }

      id = R.id.scrollContainer;
      NestedScrollView scrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (scrollContainer == null) {
        break missingId;
      }

      id = R.id.startWaypoint;
      SettingsItem startWaypoint = ViewBindings.findChildViewById(rootView, id);
      if (startWaypoint == null) {
        break missingId;
      }

      id = R.id.stopMode;
      SettingsItem stopMode = ViewBindings.findChildViewById(rootView, id);
      if (stopMode == null) {
        break missingId;
      }

      id = R.id.topSpace;
      Space topSpace = ViewBindings.findChildViewById(rootView, id);
      if (topSpace == null) {
        break missingId;
      }

      id = R.id.transitionalSpeed;
      SettingsItem transitionalSpeed = ViewBindings.findChildViewById(rootView, id);
      if (transitionalSpeed == null) {
        break missingId;
      }

      id = R.id.turnModeNoStop;
      SettingsItem turnModeNoStop = ViewBindings.findChildViewById(rootView, id);
      if (turnModeNoStop == null) {
        break missingId;
      }

      id = R.id.turnModeStop;
      SettingsItem turnModeStop = ViewBindings.findChildViewById(rootView, id);
      if (turnModeStop == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a LinearLayout, even when every
      // child was found.
      return new ViewSettingsBinding((LinearLayout) rootView, changeAPI, container, finishAction,
          folderName, guidelineEnd, guidelineStart, headingMode, lostAction, onRCLostAction,
          scrollContainer, startWaypoint, stopMode, topSpace, transitionalSpeed, turnModeNoStop,
          turnModeStop);
    }
    // Reached only after a break; getResourceName turns the failing id into a package:type/name
    // string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a binding with absent views.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
