/*
 * Inflates the item_custom_back layout, or wraps a copy inflated elsewhere, and keeps typed
 * references to its ConstraintLayout root and four children: an ImageView, two Guidelines and a
 * TextView. Both inflate overloads end in bind. bind looks up each child by id and either builds
 * the binding or throws, naming the first id it could not find.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomBackBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backIcon;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final TextView title;

  /**
   * Private, so bind is the only way to get an instance, and every field is non-null because bind
   * returns only after all lookups succeed.
   */
  private ItemCustomBackBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backIcon,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart, @NonNull TextView title) {
    this.rootView = rootView;
    this.backIcon = backIcon;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomBackBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params derived from a container, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomBackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only to build the root's layout params, and attaching is left to
    // the next step. With attachToParent true the parent must be non-null, or addView fails.
    View root = inflater.inflate(R.layout.item_custom_back, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomBackBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the missing view's id.
    int id;
    missingId: {
      id = R.id.backIcon;
      ImageView backIcon = ViewBindings.findChildViewById(rootView, id);
      if (backIcon == null) {
        break missingId;
      }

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

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all four lookups succeed. rootView must be a ConstraintLayout, or this
      // cast throws ClassCastException.
      return new ItemCustomBackBinding((ConstraintLayout) rootView, backIcon, guidelineEnd,
          guidelineStart, title);
    }
    // getResourceName turns the stored id into a package:type/entry string, so a missing title is
    // reported by a name ending in "id/title" rather than by a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
