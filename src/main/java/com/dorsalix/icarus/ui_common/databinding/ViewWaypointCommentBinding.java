/*
 * Wraps the root FrameLayout of view_waypoint_comment and its commentLabel TextView. Both inflate
 * overloads end in bind, which looks the label up by ID and throws with the missing resource's
 * name instead of returning a binding with a null field.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of view_waypoint_comment.
 */
public final class ViewWaypointCommentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView commentLabel;

  private ViewWaypointCommentBinding(@NonNull FrameLayout rootView, @NonNull TextView commentLabel) {
    this.rootView = rootView;
    this.commentLabel = commentLabel;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewWaypointCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewWaypointCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; the root is added to it afterward, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_waypoint_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewWaypointCommentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.commentLabel;
      // A null result breaks out of the labeled block to the error path. A root that is not a
      // FrameLayout fails at the cast below with ClassCastException instead.
      TextView commentLabel = ViewBindings.findChildViewById(rootView, id);
      if (commentLabel == null) {
        break missingId;
      }

      return new ViewWaypointCommentBinding((FrameLayout) rootView, commentLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
