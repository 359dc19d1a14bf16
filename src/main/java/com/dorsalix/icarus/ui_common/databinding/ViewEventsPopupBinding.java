/*
 * Gives typed access to the R.layout.view_events_popup layout. It holds a CardView, an ImageView,
 * two TextViews, a ProgressBar, a RecyclerView and two ConstraintLayout Groups. inflate builds the
 * tree, and bind resolves all eight children by id before constructing the binding. bind stops at
 * the first child it cannot find and throws, so callers get either every reference or none.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewEventsPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView label;

  /**
   * A Group passes its visibility on to the views it references in the layout. messageGroup and
   * progressGroup each let callers switch their referenced views as one set.
   */
  @NonNull
  public final Group messageGroup;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Group progressGroup;

  @NonNull
  public final TextView progressMessage;

  @NonNull
  public final RecyclerView recyclerView;

  private ViewEventsPopupBinding(@NonNull ConstraintLayout rootView, @NonNull CardView card,
      @NonNull ImageView icon, @NonNull TextView label, @NonNull Group messageGroup,
      @NonNull ProgressBar progressBar, @NonNull Group progressGroup,
      @NonNull TextView progressMessage, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.card = card;
    this.icon = icon;
    this.label = label;
    this.messageGroup = messageGroup;
    this.progressBar = progressBar;
    this.progressGroup = progressGroup;
    this.progressMessage = progressMessage;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEventsPopupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewEventsPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the root its layout params without attaching it. attachToParent true then
    // adds the root by hand, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_events_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewEventsPopupBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup so a null result can break out with id naming the missing view.
    // For example, if card, icon and label are found but messageGroup is not, progressBar and the
    // later ids are never checked, and the message names messageGroup.
    missingId: {
      id = R.id.card;
      CardView card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.messageGroup;
      Group messageGroup = ViewBindings.findChildViewById(rootView, id);
      if (messageGroup == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.progressGroup;
      Group progressGroup = ViewBindings.findChildViewById(rootView, id);
      if (progressGroup == null) {
        break missingId;
      }

      id = R.id.progressMessage;
      TextView progressMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressMessage == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Reached only when all eight lookups succeeded; rootView must be a ConstraintLayout or the
      // cast throws.
      return new ViewEventsPopupBinding((ConstraintLayout) rootView, card, icon, label, messageGroup,
          progressBar, progressGroup, progressMessage, recyclerView);
    }
    // getResourceName converts the int id into its full resource name so the message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
