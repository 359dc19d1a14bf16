/*
 * Gives typed access to the twenty-one children of the pre-flight distances layout. By field
 * prefix they form maxAltitude, maxDistance and rthAltitude groups, plus seven Barriers and two
 * Spaces. Each group has a label, a range label and a NumberSelectorView; maxAltitude and
 * rthAltitude add a warn label, and maxDistance adds an enable button. inflate builds the tree
 * from R.layout.view_pre_flight_distances and passes the root to bind. bind resolves every child
 * by ID in field order and returns a fully populated instance, or throws naming the first ID it
 * could not find.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.NumberSelectorView;
import com.dorsalix.icarus.ui_common.R;

public final class ViewPreFlightDistancesBinding implements ViewBinding {
  /**
   * Set only from bind's argument after the cast to ConstraintLayout, and handed back unchanged by
   * getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The seven Barrier fields and two Space fields are bound like ordinary children. The layout
   * must keep every one of these IDs or bind throws, even though none of them draws anything.
   */
  @NonNull
  public final Barrier enableButtonsBarrierEnd;

  @NonNull
  public final Barrier labelsBarrierEnd;

  @NonNull
  public final Barrier maxAltitudeBarrier;

  @NonNull
  public final TextView maxAltitudeLabel;

  @NonNull
  public final TextView maxAltitudeRangeLabel;

  @NonNull
  public final NumberSelectorView maxAltitudeSelector;

  /**
   * Only maxAltitude and rthAltitude have a warn label in this binding. Code that treats all three
   * groups alike cannot assume maxDistance has one.
   */
  @NonNull
  public final TextView maxAltitudeWarnLabel;

  @NonNull
  public final Barrier maxDistanceBarrier;

  /**
   * Typed TextView, so any TextView subclass under this ID binds, but only TextView behaviour is
   * reachable through the field.
   */
  @NonNull
  public final TextView maxDistanceEnableButton;

  @NonNull
  public final TextView maxDistanceLabel;

  @NonNull
  public final TextView maxDistanceRangeLabel;

  @NonNull
  public final NumberSelectorView maxDistanceSelector;

  @NonNull
  public final Barrier numberSelectorsBarrierEnd;

  @NonNull
  public final Barrier rangeLabelsBarrierEnd;

  @NonNull
  public final Barrier rthAltitudeBarrier;

  @NonNull
  public final TextView rthAltitudeLabel;

  @NonNull
  public final TextView rthAltitudeRangeLabel;

  @NonNull
  public final NumberSelectorView rthAltitudeSelector;

  @NonNull
  public final TextView rthAltitudeWarnLabel;

  /**
   * android.widget.Space is an empty View, yet bind still requires it to be present under its ID.
   */
  @NonNull
  public final Space spaceAfterEnableButtons;

  @NonNull
  public final Space spaceAfterRangeLabels;

  /**
   * Private, so bind is the only caller. The argument order must follow the field order, and many
   * arguments share the type TextView or Barrier. Swapping two of them at the call in bind would
   * still compile, but the fields would point at the wrong views.
   */
  private ViewPreFlightDistancesBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier enableButtonsBarrierEnd, @NonNull Barrier labelsBarrierEnd,
      @NonNull Barrier maxAltitudeBarrier, @NonNull TextView maxAltitudeLabel,
      @NonNull TextView maxAltitudeRangeLabel, @NonNull NumberSelectorView maxAltitudeSelector,
      @NonNull TextView maxAltitudeWarnLabel, @NonNull Barrier maxDistanceBarrier,
      @NonNull TextView maxDistanceEnableButton, @NonNull TextView maxDistanceLabel,
      @NonNull TextView maxDistanceRangeLabel, @NonNull NumberSelectorView maxDistanceSelector,
      @NonNull Barrier numberSelectorsBarrierEnd, @NonNull Barrier rangeLabelsBarrierEnd,
      @NonNull Barrier rthAltitudeBarrier, @NonNull TextView rthAltitudeLabel,
      @NonNull TextView rthAltitudeRangeLabel, @NonNull NumberSelectorView rthAltitudeSelector,
      @NonNull TextView rthAltitudeWarnLabel, @NonNull Space spaceAfterEnableButtons,
      @NonNull Space spaceAfterRangeLabels) {
    this.rootView = rootView;
    this.enableButtonsBarrierEnd = enableButtonsBarrierEnd;
    this.labelsBarrierEnd = labelsBarrierEnd;
    this.maxAltitudeBarrier = maxAltitudeBarrier;
    this.maxAltitudeLabel = maxAltitudeLabel;
    this.maxAltitudeRangeLabel = maxAltitudeRangeLabel;
    this.maxAltitudeSelector = maxAltitudeSelector;
    this.maxAltitudeWarnLabel = maxAltitudeWarnLabel;
    this.maxDistanceBarrier = maxDistanceBarrier;
    this.maxDistanceEnableButton = maxDistanceEnableButton;
    this.maxDistanceLabel = maxDistanceLabel;
    this.maxDistanceRangeLabel = maxDistanceRangeLabel;
    this.maxDistanceSelector = maxDistanceSelector;
    this.numberSelectorsBarrierEnd = numberSelectorsBarrierEnd;
    this.rangeLabelsBarrierEnd = rangeLabelsBarrierEnd;
    this.rthAltitudeBarrier = rthAltitudeBarrier;
    this.rthAltitudeLabel = rthAltitudeLabel;
    this.rthAltitudeRangeLabel = rthAltitudeRangeLabel;
    this.rthAltitudeSelector = rthAltitudeSelector;
    this.rthAltitudeWarnLabel = rthAltitudeWarnLabel;
    this.spaceAfterEnableButtons = spaceAfterEnableButtons;
    this.spaceAfterRangeLabels = spaceAfterRangeLabels;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPreFlightDistancesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment, so the root comes back detached and with no
    // container to take layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPreFlightDistancesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the new root itself rather than the
    // parent. The parent only supplies layout params, and bind gets the view it expects.
    View root = inflater.inflate(R.layout.view_pre_flight_distances, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPreFlightDistancesBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each null lookup breaks out of this block with id still naming that view, which skips the
    // return and reaches the throw below. Example: enableButtonsBarrierEnd and labelsBarrierEnd
    // are found but maxAltitudeBarrier is not, so the break happens with id =
    // R.id.maxAltitudeBarrier and the remaining eighteen lookups never run.
    missingId: {
      // Lookups follow the alphabetical order of the ID names. That order decides which ID the
      // error names when several are absent. Example: without both maxAltitudeWarnLabel and
      // rthAltitudeWarnLabel, only the maxAltitude one, the seventh lookup, is reported.
      id = R.id.enableButtonsBarrierEnd;
      Barrier enableButtonsBarrierEnd = ViewBindings.findChildViewById(rootView, id);
      if (enableButtonsBarrierEnd == null) {
        break missingId;
      }

      id = R.id.labelsBarrierEnd;
      Barrier labelsBarrierEnd = ViewBindings.findChildViewById(rootView, id);
      if (labelsBarrierEnd == null) {
        break missingId;
      }

      id = R.id.maxAltitudeBarrier;
      Barrier maxAltitudeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (maxAltitudeBarrier == null) {
        break missingId;
      }

      id = R.id.maxAltitudeLabel;
      TextView maxAltitudeLabel = ViewBindings.findChildViewById(rootView, id);
      if (maxAltitudeLabel == null) {
        break missingId;
      }

      id = R.id.maxAltitudeRangeLabel;
      TextView maxAltitudeRangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (maxAltitudeRangeLabel == null) {
        break missingId;
      }

      id = R.id.maxAltitudeSelector;
      NumberSelectorView maxAltitudeSelector = ViewBindings.findChildViewById(rootView, id);
      if (maxAltitudeSelector == null) {
        break missingId;
      }

      id = R.id.maxAltitudeWarnLabel;
      TextView maxAltitudeWarnLabel = ViewBindings.findChildViewById(rootView, id);
      if (maxAltitudeWarnLabel == null) {
        break missingId;
      }

      id = R.id.maxDistanceBarrier;
      Barrier maxDistanceBarrier = ViewBindings.findChildViewById(rootView, id);
      if (maxDistanceBarrier == null) {
        break missingId;
      }

      id = R.id.maxDistanceEnableButton;
      TextView maxDistanceEnableButton = ViewBindings.findChildViewById(rootView, id);
      if (maxDistanceEnableButton == null) {
        break missingId;
      }

      id = R.id.maxDistanceLabel;
      TextView maxDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (maxDistanceLabel == null) {
        break missingId;
      }

      id = R.id.maxDistanceRangeLabel;
      TextView maxDistanceRangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (maxDistanceRangeLabel == null) {
        break missingId;
      }

      id = R.id.maxDistanceSelector;
      NumberSelectorView maxDistanceSelector = ViewBindings.findChildViewById(rootView, id);
      if (maxDistanceSelector == null) {
        break missingId;
      }

      // The three column-end Barriers in the middle of the order are required too. A layout that
      // drops one fails here even after all the maxAltitude and maxDistance children are found.
      id = R.id.numberSelectorsBarrierEnd;
      Barrier numberSelectorsBarrierEnd = ViewBindings.findChildViewById(rootView, id);
      if (numberSelectorsBarrierEnd == null) {
        break missingId;
      }

      id = R.id.rangeLabelsBarrierEnd;
      Barrier rangeLabelsBarrierEnd = ViewBindings.findChildViewById(rootView, id);
      if (rangeLabelsBarrierEnd == null) {
        break missingId;
      }

      id = R.id.rthAltitudeBarrier;
      Barrier rthAltitudeBarrier = ViewBindings.findChildViewById(rootView, id);
      if (rthAltitudeBarrier == null) {
        break missingId;
      }

      id = R.id.rthAltitudeLabel;
      TextView rthAltitudeLabel = ViewBindings.findChildViewById(rootView, id);
      if (rthAltitudeLabel == null) {
        break missingId;
      }

      id = R.id.rthAltitudeRangeLabel;
      TextView rthAltitudeRangeLabel = ViewBindings.findChildViewById(rootView, id);
      if (rthAltitudeRangeLabel == null) {
        break missingId;
      }

      id = R.id.rthAltitudeSelector;
      NumberSelectorView rthAltitudeSelector = ViewBindings.findChildViewById(rootView, id);
      if (rthAltitudeSelector == null) {
        break missingId;
      }

      id = R.id.rthAltitudeWarnLabel;
      TextView rthAltitudeWarnLabel = ViewBindings.findChildViewById(rootView, id);
      if (rthAltitudeWarnLabel == null) {
        break missingId;
      }

      // The two Spaces are the last two lookups, so they are checked only after all nineteen
      // earlier children have been found.
      id = R.id.spaceAfterEnableButtons;
      Space spaceAfterEnableButtons = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterEnableButtons == null) {
        break missingId;
      }

      id = R.id.spaceAfterRangeLabels;
      Space spaceAfterRangeLabels = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterRangeLabels == null) {
        break missingId;
      }

      // All twenty-one lookups have succeeded by now. The cast is the last thing that can fail,
      // throwing ClassCastException if the root is not a ConstraintLayout.
      return new ViewPreFlightDistancesBinding((ConstraintLayout) rootView,
          enableButtonsBarrierEnd, labelsBarrierEnd, maxAltitudeBarrier, maxAltitudeLabel,
          maxAltitudeRangeLabel, maxAltitudeSelector, maxAltitudeWarnLabel, maxDistanceBarrier,
          maxDistanceEnableButton, maxDistanceLabel, maxDistanceRangeLabel, maxDistanceSelector,
          numberSelectorsBarrierEnd, rangeLabelsBarrierEnd, rthAltitudeBarrier, rthAltitudeLabel,
          rthAltitudeRangeLabel, rthAltitudeSelector, rthAltitudeWarnLabel, spaceAfterEnableButtons,
          spaceAfterRangeLabels);
    }
    // Only reached through a break. getResourceName gives the package:type/entry name of the ID
    // that failed, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
