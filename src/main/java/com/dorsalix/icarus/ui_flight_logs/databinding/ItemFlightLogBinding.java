/*
 * Binds the item_flight_log layout to typed fields. inflate builds the tree and passes its root to
 * bind. bind resolves twenty-two required children by id, in the same order as the field
 * declarations, and either returns a fully populated instance or throws naming the first absent
 * view. The root must be a ConstraintLayout and is what getRoot returns. The three-argument
 * inflate lets a container supply layout params without attaching the view, while the one-argument
 * form uses no container at all.
 */
package com.dorsalix.icarus.ui_flight_logs.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_flight_logs.R;

public final class ItemFlightLogBinding implements ViewBinding {
  /**
   * Private and exposed only through getRoot, which narrows the ViewBinding return type to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView deviceName;

  @NonNull
  public final TextView deviceNameLabel;

  @NonNull
  public final TextView distanceLabel;

  @NonNull
  public final TextView distanceName;

  @NonNull
  public final TextView durationLabel;

  @NonNull
  public final TextView durationName;

  @NonNull
  public final TextView flightDateLabel;

  @NonNull
  public final TextView flightDateName;

  @NonNull
  public final Barrier infoLabelsBarrier;

  @NonNull
  public final TextView name;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView statusDescription;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final ProgressBar statusProgressBar;

  @NonNull
  public final Button sync;

  @NonNull
  public final TextView teamName;

  @NonNull
  public final TextView teamNameLabel;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final TextView typeName;

  @NonNull
  public final TextView userName;

  @NonNull
  public final TextView userNameLabel;

  /**
   * Private, so the only path to an instance is bind, after each of the twenty-two views was
   * found; every field is final, so a binding stays tied to one inflated tree.
   */
  private ItemFlightLogBinding(@NonNull ConstraintLayout rootView, @NonNull TextView deviceName,
      @NonNull TextView deviceNameLabel, @NonNull TextView distanceLabel,
      @NonNull TextView distanceName, @NonNull TextView durationLabel,
      @NonNull TextView durationName, @NonNull TextView flightDateLabel,
      @NonNull TextView flightDateName, @NonNull Barrier infoLabelsBarrier, @NonNull TextView name,
      @NonNull ProgressBar progressBar, @NonNull TextView status,
      @NonNull TextView statusDescription, @NonNull ImageView statusIcon,
      @NonNull ProgressBar statusProgressBar, @NonNull Button sync, @NonNull TextView teamName,
      @NonNull TextView teamNameLabel, @NonNull Barrier topBarrier, @NonNull TextView typeName,
      @NonNull TextView userName, @NonNull TextView userNameLabel) {
    this.rootView = rootView;
    this.deviceName = deviceName;
    this.deviceNameLabel = deviceNameLabel;
    this.distanceLabel = distanceLabel;
    this.distanceName = distanceName;
    this.durationLabel = durationLabel;
    this.durationName = durationName;
    this.flightDateLabel = flightDateLabel;
    this.flightDateName = flightDateName;
    this.infoLabelsBarrier = infoLabelsBarrier;
    this.name = name;
    this.progressBar = progressBar;
    this.status = status;
    this.statusDescription = statusDescription;
    this.statusIcon = statusIcon;
    this.statusProgressBar = statusProgressBar;
    this.sync = sync;
    this.teamName = teamName;
    this.teamNameLabel = teamNameLabel;
    this.topBarrier = topBarrier;
    this.typeName = typeName;
    this.userName = userName;
    this.userNameLabel = userNameLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemFlightLogBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, LayoutInflater creates no layout params for the root, so layout_ attributes
    // on the layout's root element are not applied until some container assigns params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemFlightLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false so that inflate returns the layout's own root, which bind
    // requires; when attaching, LayoutInflater would return the parent instead. A given parent
    // still shapes the layout params.
    View root = inflater.inflate(R.layout.item_flight_log, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, as it is dereferenced here; with false the
      // view is returned unattached, and the caller places it.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemFlightLogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step stores the id before searching, so the id left at a break is the first one not
    // found. For example, if deviceName through flightDateName all exist but infoLabelsBarrier
    // does not, id equals R.id.infoLabelsBarrier and no further lookups run.
    missingId: {
      id = R.id.deviceName;
      // findChildViewById searches the root's descendants and returns null when none has this id.
      // The result is cast to the declared type, so a view of a different class under this id
      // throws ClassCastException rather than reaching the missing-view message.
      TextView deviceName = ViewBindings.findChildViewById(rootView, id);
      if (deviceName == null) {
        break missingId;
      }

      id = R.id.deviceNameLabel;
      TextView deviceNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameLabel == null) {
        break missingId;
      }

      id = R.id.distanceLabel;
      TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (distanceLabel == null) {
        break missingId;
      }

      id = R.id.distanceName;
      TextView distanceName = ViewBindings.findChildViewById(rootView, id);
      if (distanceName == null) {
        break missingId;
      }

      id = R.id.durationLabel;
      TextView durationLabel = ViewBindings.findChildViewById(rootView, id);
      if (durationLabel == null) {
        break missingId;
      }

      id = R.id.durationName;
      TextView durationName = ViewBindings.findChildViewById(rootView, id);
      if (durationName == null) {
        break missingId;
      }

      id = R.id.flightDateLabel;
      TextView flightDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (flightDateLabel == null) {
        break missingId;
      }

      id = R.id.flightDateName;
      TextView flightDateName = ViewBindings.findChildViewById(rootView, id);
      if (flightDateName == null) {
        break missingId;
      }

      id = R.id.infoLabelsBarrier;
      // Barrier is a View subclass, so it is looked up and required just like the visible widgets;
      // a layout without it fails binding.
      Barrier infoLabelsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (infoLabelsBarrier == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.progressBar;
      // progressBar and statusProgressBar are separate ids and both are required, so each must
      // exist in the layout even if only one is shown at a time.
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.statusDescription;
      TextView statusDescription = ViewBindings.findChildViewById(rootView, id);
      if (statusDescription == null) {
        break missingId;
      }

      id = R.id.statusIcon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.statusProgressBar;
      ProgressBar statusProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (statusProgressBar == null) {
        break missingId;
      }

      id = R.id.sync;
      // A Button is required here; a view of another class with this id fails the cast.
      Button sync = ViewBindings.findChildViewById(rootView, id);
      if (sync == null) {
        break missingId;
      }

      id = R.id.teamName;
      TextView teamName = ViewBindings.findChildViewById(rootView, id);
      if (teamName == null) {
        break missingId;
      }

      id = R.id.teamNameLabel;
      TextView teamNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (teamNameLabel == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.typeName;
      TextView typeName = ViewBindings.findChildViewById(rootView, id);
      if (typeName == null) {
        break missingId;
      }

      id = R.id.userName;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      id = R.id.userNameLabel;
      TextView userNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (userNameLabel == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. This cast is the only type check on the root
      // itself, so a root that is not a ConstraintLayout fails with ClassCastException.
      return new ItemFlightLogBinding((ConstraintLayout) rootView, deviceName, deviceNameLabel,
          distanceLabel, distanceName, durationLabel, durationName, flightDateLabel, flightDateName,
          infoLabelsBarrier, name, progressBar, status, statusDescription, statusIcon,
          statusProgressBar, sync, teamName, teamNameLabel, topBarrier, typeName, userName,
          userNameLabel);
    }
    // getResourceName converts the numeric id into its package:type/entry form, for example one
    // ending in id/infoLabelsBarrier, so the message names the missing view rather than a raw
    // number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the promise that bind never returns a binding with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
