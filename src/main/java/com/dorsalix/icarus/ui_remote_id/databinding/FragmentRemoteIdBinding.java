/*
 * Wraps the root ConstraintLayout of the fragment_remote_id layout. It does no id lookups, so bind
 * only checks and casts the root, and both inflate overloads inflate the layout and end in bind.
 */
package com.dorsalix.icarus.ui_remote_id.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.dorsalix.icarus.ui_remote_id.R;

public final class FragmentRemoteIdBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  private FragmentRemoteIdBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRemoteIdBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRemoteIdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_remote_id, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRemoteIdBinding bind(@NonNull View rootView) {
    // Needed because casting null succeeds in Java. Without this check the binding would be built
    // with a null root despite the @NonNull annotations.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new FragmentRemoteIdBinding((ConstraintLayout) rootView);
  }
}
