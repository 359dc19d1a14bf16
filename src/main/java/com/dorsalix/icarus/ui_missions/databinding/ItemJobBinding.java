/*
 * Gives typed access to the views of the item_job layout: job name, date with its icon, an expand
 * icon, a progress bar and three task counters, all inside a ConstraintLayout root. Both inflate
 * overloads create the view and pass it to bind. bind searches for the eight child views by id in
 * the order of the field names and throws naming the first absent one. Only when all eight are
 * found does it call the private constructor.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

public final class ItemJobBinding implements ViewBinding {
  /**
   * Top view of the layout, returned by getRoot and obtained by casting, not by a search.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView dateIcon;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final TextView jobName;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The three counters are separate TextViews, each required by bind; none is derived from another
   * here.
   */
  @NonNull
  public final TextView tasksCompletedCount;

  @NonNull
  public final TextView tasksCount;

  @NonNull
  public final TextView tasksInProgressCount;

  /**
   * Private, so every instance comes from bind after all eight views were found.
   */
  private ItemJobBinding(@NonNull ConstraintLayout rootView, @NonNull TextView date,
      @NonNull ImageView dateIcon, @NonNull ImageView expandIcon, @NonNull TextView jobName,
      @NonNull ProgressBar progressBar, @NonNull TextView tasksCompletedCount,
      @NonNull TextView tasksCount, @NonNull TextView tasksInProgressCount) {
    this.rootView = rootView;
    this.date = date;
    this.dateIcon = dateIcon;
    this.expandIcon = expandIcon;
    this.jobName = jobName;
    this.progressBar = progressBar;
    this.tasksCompletedCount = tasksCompletedCount;
    this.tasksCount = tasksCount;
    this.tasksInProgressCount = tasksInProgressCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemJobBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to the inflater with attach false so its layout parameters apply without
   * attaching; addView then attaches only on request, which needs a non-null parent.
   */
  @NonNull
  public static ItemJobBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_job, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemJobBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first child view that is missing.
    int id;
    // id is set before each search, so a break leaves it on the id that failed; with date,
    // dateIcon and expandIcon present but jobName absent, the message names jobName and the
    // remaining four are never searched.
    missingId: {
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

      id = R.id.expandIcon;
      ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.jobName;
      TextView jobName = ViewBindings.findChildViewById(rootView, id);
      if (jobName == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tasksCompletedCount;
      TextView tasksCompletedCount = ViewBindings.findChildViewById(rootView, id);
      if (tasksCompletedCount == null) {
        break missingId;
      }

      id = R.id.tasksCount;
      TextView tasksCount = ViewBindings.findChildViewById(rootView, id);
      if (tasksCount == null) {
        break missingId;
      }

      id = R.id.tasksInProgressCount;
      TextView tasksInProgressCount = ViewBindings.findChildViewById(rootView, id);
      if (tasksInProgressCount == null) {
        break missingId;
      }

      // The cast throws ClassCastException when rootView is not a ConstraintLayout, and that is
      // checked only after all eight searches succeed.
      return new ItemJobBinding((ConstraintLayout) rootView, date, dateIcon, expandIcon, jobName,
          progressBar, tasksCompletedCount, tasksCount, tasksInProgressCount);
    }
    // Only reached through a break; the message carries the readable resource name of the missing
    // id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
