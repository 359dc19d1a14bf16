/*
 * Binds the views of the fragment_about_autofly layout to typed final fields, so callers reach
 * them without their own id lookups. Both inflate overloads build the view tree and pass its root
 * to bind. bind finds each required child by id in a fixed order and hands them all to the private
 * constructor. bind can also be called directly on a tree that is already inflated. Once built, a
 * binding only holds references, and getRoot returns the ConstraintLayout that the lookups
 * searched.
 */
package com.dorsalix.icarus.ui_freemium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_freemium.R;

public final class FragmentAboutAutoflyBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, the one method the ViewBinding interface declares.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView aboutTextView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final Barrier buttonBarrier;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier toolbarBarrier;

  @NonNull
  public final View topSeparator;

  @NonNull
  public final Button upgradeNow;

  private FragmentAboutAutoflyBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView aboutTextView, @NonNull ImageView backButton,
      @NonNull Barrier buttonBarrier, @NonNull ImageView closeButton, @NonNull Button dismiss,
      @NonNull View divider, @NonNull TextView title, @NonNull Barrier toolbarBarrier,
      @NonNull View topSeparator, @NonNull Button upgradeNow) {
    this.rootView = rootView;
    this.aboutTextView = aboutTextView;
    this.backButton = backButton;
    this.buttonBarrier = buttonBarrier;
    this.closeButton = closeButton;
    this.dismiss = dismiss;
    this.divider = divider;
    this.title = title;
    this.toolbarBarrier = toolbarBarrier;
    this.topSeparator = topSeparator;
    this.upgradeNow = upgradeNow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutAutoflyBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and stays detached until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutAutoflyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // False is passed even when attaching, so a given parent only supplies the root's layout
    // params and the inflater returns the root, not the parent. The addView below does the
    // attaching, so a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_about_autofly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutAutoflyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each lookup first stores its id, so a break leaves the failed id behind. For example, if
    // aboutTextView is found but backButton is not, the block exits with id equal to
    // R.id.backButton, and none of the later eight lookups run.
    missingId: {
      id = R.id.aboutTextView;
      TextView aboutTextView = ViewBindings.findChildViewById(rootView, id);
      if (aboutTextView == null) {
        break missingId;
      }

      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.buttonBarrier;
      Barrier buttonBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonBarrier == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbarBarrier;
      Barrier toolbarBarrier = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBarrier == null) {
        break missingId;
      }

      id = R.id.topSeparator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      id = R.id.upgradeNow;
      Button upgradeNow = ViewBindings.findChildViewById(rootView, id);
      if (upgradeNow == null) {
        break missingId;
      }

      // The cast runs only after all ten lookups succeed. A root that is not a ConstraintLayout
      // therefore fails here with ClassCastException rather than with the missing-view error.
      return new FragmentAboutAutoflyBinding((ConstraintLayout) rootView, aboutTextView, backButton,
          buttonBarrier, closeButton, dismiss, divider, title, toolbarBarrier, topSeparator,
          upgradeNow);
    }
    // Reached only through a break. getResourceName gives the full package:id/name form, so the
    // message ends with a name such as id/backButton rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
