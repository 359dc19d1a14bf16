/*
 * Binds the top-level missions layout, whose root holds the selection, settings, details,
 * executing and flight-path executing panels together with a title and a barrier. inflate creates
 * R.layout.view_missions and hands it to bind; bind can also be called on a tree that already
 * exists. bind treats the root itself as the container field, then looks up seven child views by
 * id and builds the binding only if all are present, throwing with the name of the first one that
 * is missing.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;
import com.dorsalix.icarus.ui_missions.views.DetailsView;
import com.dorsalix.icarus.ui_missions.views.ExecutingView;
import com.dorsalix.icarus.ui_missions.views.FlightPathExecutingView;
import com.dorsalix.icarus.ui_missions.views.MissionTitle;
import com.dorsalix.icarus.ui_missions.views.SelectionView;
import com.dorsalix.icarus.ui_missions.views.SettingsView;

public final class ViewMissionsBinding implements ViewBinding {
  /**
   * The view passed to bind; container refers to this same object.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not looked up by id: bind assigns it the root cast to ConstraintLayout, so it and getRoot()
   * return the same view.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final FlightPathExecutingView flightPathExecuting;

  @NonNull
  public final SettingsView missionConfigView;

  @NonNull
  public final DetailsView missionDetailsView;

  @NonNull
  public final ExecutingView missionExecutingView;

  @NonNull
  public final SelectionView missionSelectionView;

  @NonNull
  public final MissionTitle title;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Called only from bind after every lookup succeeded, so each field, container included, is
   * non-null.
   */
  private ViewMissionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout container,
      @NonNull FlightPathExecutingView flightPathExecuting,
      @NonNull SettingsView missionConfigView, @NonNull DetailsView missionDetailsView,
      @NonNull ExecutingView missionExecutingView,
      @NonNull SelectionView missionSelectionView, @NonNull MissionTitle title,
      @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.container = container;
    this.flightPathExecuting = flightPathExecuting;
    this.missionConfigView = missionConfigView;
    this.missionDetailsView = missionDetailsView;
    this.missionExecutingView = missionExecutingView;
    this.missionSelectionView = missionSelectionView;
    this.title = title;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMissionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so nothing is attached and the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMissionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching by hand afterwards keeps the returned view
    // as the layout root that bind expects.
    View root = inflater.inflate(R.layout.view_missions, parent, false);
    // Requires a non-null parent whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMissionsBinding bind(@NonNull View rootView) {
    // Stops at the first missing child view and reports its id.
    int id;
    // id is set before each lookup, so a break leaves it naming the missing view; with title and
    // topBarrier both absent, title is reported because it is checked first.
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.flightPathExecuting;
      // findChildViewById returns null when no view with this id exists under rootView.
      FlightPathExecutingView flightPathExecuting = ViewBindings.findChildViewById(rootView, id);
      if (flightPathExecuting == null) {
        break missingId;
      }

      id = R.id.missionConfigView;
      SettingsView missionConfigView = ViewBindings.findChildViewById(rootView, id);
      if (missionConfigView == null) {
        break missingId;
      }

      id = R.id.missionDetailsView;
      DetailsView missionDetailsView = ViewBindings.findChildViewById(rootView, id);
      if (missionDetailsView == null) {
        break missingId;
      }

      id = R.id.missionExecutingView;
      ExecutingView missionExecutingView = ViewBindings.findChildViewById(rootView, id);
      if (missionExecutingView == null) {
        break missingId;
      }

      id = R.id.missionSelectionView;
      SelectionView missionSelectionView = ViewBindings.findChildViewById(rootView, id);
      if (missionSelectionView == null) {
        break missingId;
      }

      id = R.id.title;
      MissionTitle title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      return new ViewMissionsBinding((ConstraintLayout) rootView, container, flightPathExecuting,
          missionConfigView, missionDetailsView, missionExecutingView, missionSelectionView, title,
          topBarrier);
    }
    // Converts the numeric id to its full resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
