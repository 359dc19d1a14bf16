/*
 * Binds the item_custom_metric layout, holding its two guidelines, a main text and two TextViews
 * with the ids metricButton and imperialButton. The inflate overloads inflate the layout and pass
 * its root to bind, which finds the children in order and throws a NullPointerException naming the
 * first missing id. The public root field and getRoot both return the layout's root
 * ConstraintLayout.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomMetricBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final TextView imperialButton;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final TextView metricButton;

  /**
   * Same object as the private rootView; bind casts the passed view rather than looking this up by
   * id.
   */
  @NonNull
  public final ConstraintLayout root;

  /**
   * Private; bind passes it only views it has already found.
   */
  private ItemCustomMetricBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull TextView imperialButton, @NonNull TextView mainText,
      @NonNull TextView metricButton, @NonNull ConstraintLayout root) {
    this.rootView = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.imperialButton = imperialButton;
    this.mainText = mainText;
    this.metricButton = metricButton;
    this.root = root;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomMetricBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no attachment and no parent-derived layout params for the root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomMetricBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false keeps the returned view as the new root, so bind gets the item
    // itself, not the parent.
    View root = inflater.inflate(R.layout.item_custom_metric, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomMetricBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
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

      id = R.id.imperialButton;
      TextView imperialButton = ViewBindings.findChildViewById(rootView, id);
      if (imperialButton == null) {
        break missingId;
      }

      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.metricButton;
      TextView metricButton = ViewBindings.findChildViewById(rootView, id);
      if (metricButton == null) {
        break missingId;
      }

      // Here the cast follows every lookup, so all five children are checked before a root of the
      // wrong type throws ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      return new ItemCustomMetricBinding((ConstraintLayout) rootView, guidelineEnd, guidelineStart,
          imperialButton, mainText, metricButton, root);
    }
    // id holds the failed lookup's id, for example metricButton if only that view is missing,
    // expanded to its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
