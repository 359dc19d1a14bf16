/*
 * Wraps the item_device_health_empty layout, a LinearLayout with no looked-up children, so the
 * binding only holds its root. inflate builds the tree and passes it to bind, which checks the
 * root for null and casts it.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of item_device_health_empty.
 */
public final class ItemDeviceHealthEmptyBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private ItemDeviceHealthEmptyBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceHealthEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceHealthEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params; the root is added below only when attachToParent
    // is true.
    View root = inflater.inflate(R.layout.item_device_health_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceHealthEmptyBinding bind(@NonNull View rootView) {
    // Casting null would succeed, so this check is what rejects a null root here, since there are
    // no child lookups.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new ItemDeviceHealthEmptyBinding((LinearLayout) rootView);
  }
}
