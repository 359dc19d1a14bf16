/*
 * Binds the mission selection layout, exposing its list, empty-state label, scroll-to-top button,
 * info button and the load-mission controls as typed fields. inflate creates
 * R.layout.view_selection and then binds it, while bind works on any existing tree with the same
 * ids. bind looks up eight child views in a fixed order and constructs the binding only if all are
 * found; at the first missing one it throws with that view's resource name. Callers afterwards
 * read views from the public final fields and the root from getRoot.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorsalix.icarus.ui_missions.R;

public final class ViewSelectionBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to ConstraintLayout and returned by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton fabScrollToTop;

  @NonNull
  public final LinearLayout infoButton;

  @NonNull
  public final Barrier loadMissionBarrier;

  @NonNull
  public final Button loadMissionButton;

  @NonNull
  public final ProgressBar loadMissionProgress;

  /**
   * Looked up as a plain View, so any widget type with this id satisfies the binding.
   */
  @NonNull
  public final View loadMissionSeparator;

  @NonNull
  public final TextView missionEmptyLabel;

  @NonNull
  public final RecyclerView missionsRecyclerView;

  /**
   * Only bind creates instances, and only after all eight lookups returned non-null, so every
   * field is non-null.
   */
  private ViewSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton fabScrollToTop, @NonNull LinearLayout infoButton,
      @NonNull Barrier loadMissionBarrier, @NonNull Button loadMissionButton,
      @NonNull ProgressBar loadMissionProgress, @NonNull View loadMissionSeparator,
      @NonNull TextView missionEmptyLabel, @NonNull RecyclerView missionsRecyclerView) {
    this.rootView = rootView;
    this.fabScrollToTop = fabScrollToTop;
    this.infoButton = infoButton;
    this.loadMissionBarrier = loadMissionBarrier;
    this.loadMissionButton = loadMissionButton;
    this.loadMissionProgress = loadMissionProgress;
    this.loadMissionSeparator = loadMissionSeparator;
    this.missionEmptyLabel = missionEmptyLabel;
    this.missionsRecyclerView = missionsRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment; the caller adds getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attach set to false gives the root layout params from the parent but
    // returns the layout's own root, which bind needs; attaching happens by hand below.
    View root = inflater.inflate(R.layout.view_selection, parent, false);
    // A non-null parent is required when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectionBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // Because id is assigned before each lookup, a break leaves it naming the view that was
    // missing; with loadMissionButton and missionEmptyLabel both absent, loadMissionButton is
    // reported.
    missingId: {
      id = R.id.fabScrollToTop;
      // findChildViewById gives null when no view with this id exists under rootView; any non-null
      // result is cast to the declared type.
      FloatingActionButton fabScrollToTop = ViewBindings.findChildViewById(rootView, id);
      if (fabScrollToTop == null) {
        break missingId;
      }

      id = R.id.infoButton;
      LinearLayout infoButton = ViewBindings.findChildViewById(rootView, id);
      if (infoButton == null) {
        break missingId;
      }

      id = R.id.loadMissionBarrier;
      Barrier loadMissionBarrier = ViewBindings.findChildViewById(rootView, id);
      if (loadMissionBarrier == null) {
        break missingId;
      }

      id = R.id.loadMissionButton;
      Button loadMissionButton = ViewBindings.findChildViewById(rootView, id);
      if (loadMissionButton == null) {
        break missingId;
      }

      id = R.id.loadMissionProgress;
      ProgressBar loadMissionProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadMissionProgress == null) {
        break missingId;
      }

      id = R.id.loadMissionSeparator;
      View loadMissionSeparator = ViewBindings.findChildViewById(rootView, id);
      if (loadMissionSeparator == null) {
        break missingId;
      }

      id = R.id.missionEmptyLabel;
      TextView missionEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (missionEmptyLabel == null) {
        break missingId;
      }

      id = R.id.missionsRecyclerView;
      RecyclerView missionsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (missionsRecyclerView == null) {
        break missingId;
      }

      // Reached only after all eight views were found; the root cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new ViewSelectionBinding((ConstraintLayout) rootView, fabScrollToTop, infoButton,
          loadMissionBarrier, loadMissionButton, loadMissionProgress, loadMissionSeparator,
          missionEmptyLabel, missionsRecyclerView);
    }
    // The full resource name of the missing id makes the exception message readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
