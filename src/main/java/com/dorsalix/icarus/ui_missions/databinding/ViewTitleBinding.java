/*
 * Binds the views of the view_title layout, whose root is a ConstraintLayout, into one holder of
 * typed fields. inflate creates the layout, and bind finds eleven children by id in declaration
 * order, failing on the first absent one. Only a complete set of views reaches the private
 * constructor. geofenceStateButton is typed as MissionTitleGeofenceView, so the view with that id
 * must be that class or a subclass, otherwise the assignment fails at runtime.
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
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;
import com.dorsalix.icarus.ui_missions.views.MissionTitleGeofenceView;

public final class ViewTitleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final TextView fetchTimeLabel;

  @NonNull
  public final MissionTitleGeofenceView geofenceStateButton;

  @NonNull
  public final ProgressBar importProgressBase;

  @NonNull
  public final TextView itemsCountLabel;

  @NonNull
  public final ImageView missionTypeButton;

  @NonNull
  public final ImageView otherButton;

  /**
   * A Barrier is a ConstraintLayout helper that positions views rather than drawing content, yet
   * bind still requires it to exist.
   */
  @NonNull
  public final Barrier rightButtonsBarrier;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView title;

  /**
   * Typed as plain View, so any view class with this id satisfies the binding.
   */
  @NonNull
  public final View titleSeparator;

  /**
   * Called only from bind after all eleven lookups succeeded; it stores the references without
   * further checks.
   */
  private ViewTitleBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull TextView fetchTimeLabel, @NonNull MissionTitleGeofenceView geofenceStateButton,
      @NonNull ProgressBar importProgressBase, @NonNull TextView itemsCountLabel,
      @NonNull ImageView missionTypeButton, @NonNull ImageView otherButton,
      @NonNull Barrier rightButtonsBarrier, @NonNull TextView status, @NonNull TextView title,
      @NonNull View titleSeparator) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.fetchTimeLabel = fetchTimeLabel;
    this.geofenceStateButton = geofenceStateButton;
    this.importProgressBase = importProgressBase;
    this.itemsCountLabel = itemsCountLabel;
    this.missionTypeButton = missionTypeButton;
    this.otherButton = otherButton;
    this.rightButtonsBarrier = rightButtonsBarrier;
    this.status = status;
    this.title = title;
    this.titleSeparator = titleSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTitleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with the parent for layout params but without attaching, then adds the root by hand
   * when asked; attachToParent true needs a non-null parent.
   */
  @NonNull
  public static ViewTitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_title, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches only descendants of rootView, so the root's own id never matches a field
   * here; the root is taken by casting instead.
   */
  @NonNull
  public static ViewTitleBinding bind(@NonNull View rootView) {
    // A missing child breaks out with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.fetchTimeLabel;
      TextView fetchTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (fetchTimeLabel == null) {
        break missingId;
      }

      id = R.id.geofenceStateButton;
      // findChildViewById returns a generic type, so a view of another class under this id fails
      // with ClassCastException here rather than at the null check.
      MissionTitleGeofenceView geofenceStateButton = ViewBindings.findChildViewById(rootView, id);
      if (geofenceStateButton == null) {
        break missingId;
      }

      id = R.id.importProgressBase;
      ProgressBar importProgressBase = ViewBindings.findChildViewById(rootView, id);
      if (importProgressBase == null) {
        break missingId;
      }

      id = R.id.itemsCountLabel;
      TextView itemsCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (itemsCountLabel == null) {
        break missingId;
      }

      id = R.id.missionTypeButton;
      ImageView missionTypeButton = ViewBindings.findChildViewById(rootView, id);
      if (missionTypeButton == null) {
        break missingId;
      }

      id = R.id.otherButton;
      ImageView otherButton = ViewBindings.findChildViewById(rootView, id);
      if (otherButton == null) {
        break missingId;
      }

      id = R.id.rightButtonsBarrier;
      Barrier rightButtonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (rightButtonsBarrier == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.titleSeparator;
      View titleSeparator = ViewBindings.findChildViewById(rootView, id);
      if (titleSeparator == null) {
        break missingId;
      }

      // The cast requires rootView to be a ConstraintLayout, matching the type getRoot returns.
      return new ViewTitleBinding((ConstraintLayout) rootView, backButton, fetchTimeLabel,
          geofenceStateButton, importProgressBase, itemsCountLabel, missionTypeButton, otherButton,
          rightButtonsBarrier, status, title, titleSeparator);
    }
    // Only reached after a break; id then holds the first missing child's id, which is turned into
    // its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
