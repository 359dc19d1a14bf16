/*
 * Binds the item_single_select_separator layout, whose root is a FrameLayout rather than a
 * ConstraintLayout, and exposes one child view, separator. bind finds it by id and throws naming
 * it if absent.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_single_select_separator.
 */
public final class ItemSingleSelectSeparatorBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as plain View, so any widget with this id passes bind.
   */
  @NonNull
  public final View separator;

  private ItemSingleSelectSeparatorBinding(@NonNull FrameLayout rootView, @NonNull View separator) {
    this.rootView = rootView;
    this.separator = separator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSingleSelectSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSingleSelectSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params for the FrameLayout root. Since attachToRoot is false, the
    // root itself is returned and attached below only on request, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_single_select_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSingleSelectSeparatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      // The cast expects a FrameLayout root; any other root type throws ClassCastException even
      // after separator was found.
      return new ItemSingleSelectSeparatorBinding((FrameLayout) rootView, separator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
