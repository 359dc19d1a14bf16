/*
 * Wraps the single-checkbox layout view_atlas_source_item in a typed holder: inflate loads the
 * layout and passes its root to bind, which casts and stores it. The layout's root is the checkbox
 * itself, so checkBox and getRoot() return the same object and no child lookup can fail.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.viewbinding.ViewBinding;

import com.dorsalix.icarus.ui_map.R;

public final class ViewAtlasSourceItemBinding implements ViewBinding {
  @NonNull
  private final AppCompatCheckBox rootView;

  @NonNull
  public final AppCompatCheckBox checkBox;

  private ViewAtlasSourceItemBinding(@NonNull AppCompatCheckBox rootView,
      @NonNull AppCompatCheckBox checkBox) {
    this.rootView = rootView;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public AppCompatCheckBox getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAtlasSourceItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAtlasSourceItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the root take its layout params from parent;
    // attaching happens separately below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_atlas_source_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAtlasSourceItemBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not an AppCompatCheckBox fails here with ClassCastException.
    AppCompatCheckBox checkBox = (AppCompatCheckBox) rootView;

    return new ViewAtlasSourceItemBinding((AppCompatCheckBox) rootView, checkBox);
  }
}
