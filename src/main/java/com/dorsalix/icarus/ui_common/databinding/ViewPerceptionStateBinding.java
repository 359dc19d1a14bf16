/*
 * Binds a FrameLayout root holding one ImageView. inflate builds the hierarchy and hands its root
 * to bind, which looks up that single child and throws a NullPointerException naming its id when
 * it is absent.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewPerceptionStateBinding implements ViewBinding {
  /**
   * Typed as FrameLayout, unlike the ConstraintLayout roots of the other bindings; bind casts to
   * it, so a root of another class throws ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView perceptionIcon;

  private ViewPerceptionStateBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView perceptionIcon) {
    this.rootView = rootView;
    this.perceptionIcon = perceptionIcon;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPerceptionStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPerceptionStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the layout's root comes back rather than parent; attaching
    // afterwards requires a non-null parent.
    View root = inflater.inflate(R.layout.view_perception_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPerceptionStateBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.perceptionIcon;
      ImageView perceptionIcon = ViewBindings.findChildViewById(rootView, id);
      if (perceptionIcon == null) {
        break missingId;
      }

      return new ViewPerceptionStateBinding((FrameLayout) rootView, perceptionIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
