/*
 * Binds view_iot_indicator, exposing its status dot image and its streaming text view as final
 * fields. Views come either from inflating through an inflate overload or from passing an existing
 * root to bind. On every path, bind finds both children by ID and throws NullPointerException
 * naming the first one missing.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Owns {@code view_iot_indicator} — the
 * status-dot + streaming-icon pair.
 */
public final class ViewIotIndicatorBinding implements ViewBinding {
  /**
   * The same view passed to bind, cast to ConstraintLayout and handed out by getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView statusDot;

  /**
   * The generic lookup in bind is assigned to this TextView type, so a view of another class under
   * this ID fails there with ClassCastException.
   */
  @NonNull
  public final TextView streamingIcon;

  private ViewIotIndicatorBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView statusDot,
      @NonNull TextView streamingIcon) {
    this.rootView = rootView;
    this.statusDot = statusDot;
    this.streamingIcon = streamingIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewIotIndicatorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewIotIndicatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is forced to false here so attaching stays under this method's control;
    // parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.view_iot_indicator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewIotIndicatorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.statusDot;
      ImageView statusDot = ViewBindings.findChildViewById(rootView, id);
      if (statusDot == null) {
        break missingId;
      }

      id = R.id.streamingIcon;
      TextView streamingIcon = ViewBindings.findChildViewById(rootView, id);
      if (streamingIcon == null) {
        break missingId;
      }

      return new ViewIotIndicatorBinding((ConstraintLayout) rootView, statusDot, streamingIcon);
    }
    // Reached only after a break; getResourceName turns the integer id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
