/*
 * Gives typed access to the views of the item_custom_update layout: a ConstraintLayout root
 * holding two guidelines, an icon, a main and a secondary text, a progress bar and a button.
 * inflate builds the layout and passes it to bind, and bind can also be called on a view already
 * inflated from that layout. bind looks up each required child by id and either builds the binding
 * or throws naming the first id it could not find.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomUpdateBinding implements ViewBinding {
  /**
   * The same ConstraintLayout object as the public root field; getRoot returns it to meet the
   * ViewBinding contract.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final Button rightButton;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView secondaryTextBelow1;

  /**
   * Private, so bind is the only way to get an instance, and bind has already null-checked every
   * reference it passes in.
   */
  private ItemCustomUpdateBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull ImageView leftIcon, @NonNull TextView mainText, @NonNull ProgressBar progressBar,
      @NonNull Button rightButton, @NonNull ConstraintLayout root,
      @NonNull TextView secondaryTextBelow1) {
    this.rootView = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.leftIcon = leftIcon;
    this.mainText = mainText;
    this.progressBar = progressBar;
    this.rightButton = rightButton;
    this.root = root;
    this.secondaryTextBelow1 = secondaryTextBelow1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater does not turn the layout root's layout_ attributes into
   * LayoutParams; they are applied only when the view is later added to a container.
   */
  @NonNull
  public static ItemCustomUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is handed to the inflater only so it can build matching LayoutParams, and attaching is
   * done below instead of by the inflater. attachToParent may be true only when parent is
   * non-null.
   */
  @NonNull
  public static ItemCustomUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_custom_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomUpdateBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    missingId: {
      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rightButton;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // The cast runs before the last lookup, so a root of another type throws ClassCastException
      // even if secondaryTextBelow1 is also absent.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.secondaryTextBelow1;
      TextView secondaryTextBelow1 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextBelow1 == null) {
        break missingId;
      }

      return new ItemCustomUpdateBinding((ConstraintLayout) rootView, guidelineEnd, guidelineStart,
          leftIcon, mainText, progressBar, rightButton, root, secondaryTextBelow1);
    }
    // For example, if leftIcon is absent, both guideline lookups pass, id still holds
    // R.id.leftIcon at the break, and the message ends with its full resource name, of the form
    // package:id/leftIcon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
