/*
 * Binds fragment_devices, whose root is itself the ComposeView. inflate runs the layout and passes
 * the root to bind, which only wraps it.
 */
package com.dorsalix.icarus.ui_devices.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;

import com.dorsalix.icarus.ui_devices.R;

/**
 * Binding of the fragment_devices layout: a single ComposeView with no child views, so there is
 * nothing to look up. DevicesFragment sets its content to the devices screen.
 */
public final class FragmentDevicesBinding implements ViewBinding {
  @NonNull
  private final ComposeView rootView;

  private FragmentDevicesBinding(@NonNull ComposeView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ComposeView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDevicesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDevicesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. When attachToParent is true the root is added
    // afterward, which needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_devices, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDevicesBinding bind(@NonNull View rootView) {
    // Rejects a null root explicitly, with the parameter name as the message, despite the NonNull
    // annotation.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // Any root that is not a ComposeView fails here with ClassCastException.
    return new FragmentDevicesBinding((ComposeView) rootView);
  }
}
