/*
 * Holds ready references to the child views of the item_custom_drawer layout, so callers can reach
 * them without searching by id again. Callers get an instance from an inflate overload, which
 * inflates the layout and hands the new root to bind, or from bind on a view tree inflated
 * elsewhere. bind checks the required children one by one and throws a NullPointerException naming
 * the first id it cannot find, so a returned binding has every field set. The private rootView
 * behind getRoot and the public root field are the same ConstraintLayout.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomDrawerBinding implements ViewBinding {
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
  public final ImageView rightIcon;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final Barrier rightViewsBarrier;

  /**
   * Not found by id: bind fills it by casting the passed view, so it is the same object that
   * getRoot returns.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView secondaryTextAbove;

  @NonNull
  public final TextView secondaryTextBelow1;

  @NonNull
  public final TextView secondaryTextBelow2;

  private ItemCustomDrawerBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull ImageView leftIcon, @NonNull TextView mainText, @NonNull ImageView rightIcon,
      @NonNull TextView rightText, @NonNull Barrier rightViewsBarrier,
      @NonNull ConstraintLayout root, @NonNull TextView secondaryTextAbove,
      @NonNull TextView secondaryTextBelow1, @NonNull TextView secondaryTextBelow2) {
    this.rootView = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.leftIcon = leftIcon;
    this.mainText = mainText;
    this.rightIcon = rightIcon;
    this.rightText = rightText;
    this.rightViewsBarrier = rightViewsBarrier;
    this.root = root;
    this.secondaryTextAbove = secondaryTextAbove;
    this.secondaryTextBelow1 = secondaryTextBelow1;
    this.secondaryTextBelow2 = secondaryTextBelow2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomDrawerBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the layout's root gets no parent-derived layout params and is attached
    // nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomDrawerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the call return the new root rather than the
    // parent, while a non-null parent still supplies matching layout params; attaching is then
    // done by hand.
    View root = inflater.inflate(R.layout.item_custom_drawer, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomDrawerBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block to the throw below, and success returns from inside
    // it. Because lookups run in the written order, only the first missing view is reported: with
    // both leftIcon and mainText absent, the message names leftIcon.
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

      id = R.id.rightIcon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.rightText;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.rightViewsBarrier;
      Barrier rightViewsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (rightViewsBarrier == null) {
        break missingId;
      }

      // The cast comes before the last three lookups, so a root that is not a ConstraintLayout
      // throws ClassCastException even if those views are also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.secondaryTextAbove;
      TextView secondaryTextAbove = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextAbove == null) {
        break missingId;
      }

      id = R.id.secondaryTextBelow1;
      TextView secondaryTextBelow1 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextBelow1 == null) {
        break missingId;
      }

      id = R.id.secondaryTextBelow2;
      TextView secondaryTextBelow2 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextBelow2 == null) {
        break missingId;
      }

      return new ItemCustomDrawerBinding((ConstraintLayout) rootView, guidelineEnd, guidelineStart,
          leftIcon, mainText, rightIcon, rightText, rightViewsBarrier, root, secondaryTextAbove,
          secondaryTextBelow1, secondaryTextBelow2);
    }
    // id still holds the id whose lookup failed, and getResourceName turns it into its full
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
