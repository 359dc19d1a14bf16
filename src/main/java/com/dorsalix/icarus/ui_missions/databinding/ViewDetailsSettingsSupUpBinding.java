/*
 * Binds the view_details_settings_sup_up layout, whose ConstraintLayout root contains an edit
 * button and a reverse button, each a LinearLayout with its own icon and label. It also holds a
 * mission settings label, a settings RecyclerView and a top Barrier. Inflate creates the tree and
 * hands it to bind, which resolves all nine children by ID before calling the private constructor.
 * A missing child makes bind throw a NullPointerException with that ID's resource name, so an
 * instance is only ever built with every field present.
 */
package com.dorsalix.icarus.ui_missions.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_missions.R;

public final class ViewDetailsSettingsSupUpBinding implements ViewBinding {
  /**
   * Exposed through getRoot typed as ConstraintLayout, so callers need no cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout editButton;

  @NonNull
  public final ImageView editIcon;

  @NonNull
  public final TextView editLabel;

  @NonNull
  public final TextView missionSettingsLabel;

  @NonNull
  public final LinearLayout reverseButton;

  @NonNull
  public final ImageView reverseIcon;

  @NonNull
  public final TextView reverseLabel;

  /**
   * Only located here; no adapter or layout manager is assigned in this class, so those must be
   * set on it elsewhere.
   */
  @NonNull
  public final RecyclerView settingsRecycler;

  /**
   * The Barrier is a non-drawing ConstraintLayout helper, but bind still requires it, so removing
   * it from the layout makes bind throw.
   */
  @NonNull
  public final Barrier topBarrier;

  /**
   * Private, so bind is the only way to get an instance; the arguments arrive already checked for
   * null.
   */
  private ViewDetailsSettingsSupUpBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout editButton, @NonNull ImageView editIcon,
      @NonNull TextView editLabel, @NonNull TextView missionSettingsLabel,
      @NonNull LinearLayout reverseButton, @NonNull ImageView reverseIcon,
      @NonNull TextView reverseLabel, @NonNull RecyclerView settingsRecycler,
      @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.editIcon = editIcon;
    this.editLabel = editLabel;
    this.missionSettingsLabel = missionSettingsLabel;
    this.reverseButton = reverseButton;
    this.reverseIcon = reverseIcon;
    this.reverseLabel = reverseLabel;
    this.settingsRecycler = settingsRecycler;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDetailsSettingsSupUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when a parent is given, which uses the parent for
   * LayoutParams but returns the inflated root itself. Attaching via addView afterward keeps bind
   * working on the ConstraintLayout and needs a non-null parent.
   */
  @NonNull
  public static ViewDetailsSettingsSupUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_details_settings_sup_up, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups follow field declaration order: editButton, editIcon, editLabel, missionSettingsLabel,
   * reverseButton, reverseIcon, reverseLabel, settingsRecycler, topBarrier.
   */
  @NonNull
  public static ViewDetailsSettingsSupUpBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.editButton;
      LinearLayout editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.editIcon;
      ImageView editIcon = ViewBindings.findChildViewById(rootView, id);
      if (editIcon == null) {
        break missingId;
      }

      id = R.id.editLabel;
      TextView editLabel = ViewBindings.findChildViewById(rootView, id);
      if (editLabel == null) {
        break missingId;
      }

      id = R.id.missionSettingsLabel;
      TextView missionSettingsLabel = ViewBindings.findChildViewById(rootView, id);
      if (missionSettingsLabel == null) {
        break missingId;
      }

      id = R.id.reverseButton;
      LinearLayout reverseButton = ViewBindings.findChildViewById(rootView, id);
      if (reverseButton == null) {
        break missingId;
      }

      id = R.id.reverseIcon;
      ImageView reverseIcon = ViewBindings.findChildViewById(rootView, id);
      if (reverseIcon == null) {
        break missingId;
      }

      id = R.id.reverseLabel;
      TextView reverseLabel = ViewBindings.findChildViewById(rootView, id);
      if (reverseLabel == null) {
        break missingId;
      }

      id = R.id.settingsRecycler;
      RecyclerView settingsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (settingsRecycler == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new ViewDetailsSettingsSupUpBinding((ConstraintLayout) rootView, editButton, editIcon,
          editLabel, missionSettingsLabel, reverseButton, reverseIcon, reverseLabel,
          settingsRecycler, topBarrier);
    }
    // Only the first missing ID is named; for example, with reverseIcon and topBarrier both
    // absent, the message reports reverseIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
