/*
 * Gives typed access to the thirteen child views of the R.layout.view_mission_executing_card
 * layout, whose root is a CardView. inflate inflates the layout, optionally adds it to a parent,
 * and hands the root to bind; bind finds each required id in order and throws a
 * NullPointerException naming the first one missing. Only bind calls the private constructor, so
 * every instance has all references set.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ConfirmHoldButton;
import com.dorsalix.icarus.ui_common.R;

public final class ViewMissionExecutingCardBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView bladeName;

  @NonNull
  public final ImageView close;

  /**
   * Typed as the project's ConfirmHoldButton; the view in the layout must be that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final ConfirmHoldButton executingCardConfirmButton;

  @NonNull
  public final TextView missionName;

  @NonNull
  public final ImageView pauseResumeButton;

  @NonNull
  public final Button restartButton1;

  @NonNull
  public final Button restartButton2;

  @NonNull
  public final ConstraintLayout restartFromContainer;

  @NonNull
  public final TextView restartFromDescription;

  @NonNull
  public final TextView restartFromLabel;

  @NonNull
  public final ImageView settings;

  @NonNull
  public final TextView status;

  @NonNull
  public final ImageView stopButton;

  /**
   * Private so only bind, after every lookup succeeds, can create an instance; parameter order
   * matches the call at the end of bind.
   */
  private ViewMissionExecutingCardBinding(@NonNull CardView rootView,
      @NonNull TextView bladeName, @NonNull ImageView close,
      @NonNull ConfirmHoldButton executingCardConfirmButton, @NonNull TextView missionName,
      @NonNull ImageView pauseResumeButton, @NonNull Button restartButton1,
      @NonNull Button restartButton2, @NonNull ConstraintLayout restartFromContainer,
      @NonNull TextView restartFromDescription, @NonNull TextView restartFromLabel,
      @NonNull ImageView settings, @NonNull TextView status, @NonNull ImageView stopButton) {
    this.rootView = rootView;
    this.bladeName = bladeName;
    this.close = close;
    this.executingCardConfirmButton = executingCardConfirmButton;
    this.missionName = missionName;
    this.pauseResumeButton = pauseResumeButton;
    this.restartButton1 = restartButton1;
    this.restartButton2 = restartButton2;
    this.restartFromContainer = restartFromContainer;
    this.restartFromDescription = restartFromDescription;
    this.restartFromLabel = restartFromLabel;
    this.settings = settings;
    this.status = status;
    this.stopButton = stopButton;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMissionExecutingCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMissionExecutingCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflated root is returned, not the parent; the parent is used
    // only to build LayoutParams, and a true attachToParent requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.view_mission_executing_card, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMissionExecutingCardBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each failed lookup breaks out with id still set to the id being searched, so the error path
    // reports exactly that view; for example, a missing stopButton yields its resource name in the
    // message.
    missingId: {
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

      // Generic inference casts the found view to ConfirmHoldButton at this assignment, so a view
      // of another class fails here rather than later.
      id = R.id.executingCardConfirmButton;
      ConfirmHoldButton executingCardConfirmButton = ViewBindings.findChildViewById(rootView, id);
      if (executingCardConfirmButton == null) {
        break missingId;
      }

      id = R.id.missionName;
      TextView missionName = ViewBindings.findChildViewById(rootView, id);
      if (missionName == null) {
        break missingId;
      }

      id = R.id.pauseResumeButton;
      ImageView pauseResumeButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseResumeButton == null) {
        break missingId;
      }

      id = R.id.restartButton1;
      Button restartButton1 = ViewBindings.findChildViewById(rootView, id);
      if (restartButton1 == null) {
        break missingId;
      }

      id = R.id.restartButton2;
      Button restartButton2 = ViewBindings.findChildViewById(rootView, id);
      if (restartButton2 == null) {
        break missingId;
      }

      id = R.id.restartFromContainer;
      ConstraintLayout restartFromContainer = ViewBindings.findChildViewById(rootView, id);
      if (restartFromContainer == null) {
        break missingId;
      }

      id = R.id.restartFromDescription;
      TextView restartFromDescription = ViewBindings.findChildViewById(rootView, id);
      if (restartFromDescription == null) {
        break missingId;
      }

      id = R.id.restartFromLabel;
      TextView restartFromLabel = ViewBindings.findChildViewById(rootView, id);
      if (restartFromLabel == null) {
        break missingId;
      }

      id = R.id.settings;
      ImageView settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.stopButton;
      ImageView stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      // rootView is cast to CardView, so bind only works on a view tree whose top view is a
      // CardView.
      return new ViewMissionExecutingCardBinding((CardView) rootView, bladeName, close,
          executingCardConfirmButton, missionName, pauseResumeButton, restartButton1,
          restartButton2, restartFromContainer, restartFromDescription, restartFromLabel, settings,
          status, stopButton);
    }
    // Reached only through a break; getResourceName turns the numeric id into its resource name
    // for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
