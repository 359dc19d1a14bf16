/*
 * Gives typed references to the two children of the view_home_point layout, a TextView and an
 * ImageView, plus its ConstraintLayout root. Both inflate overloads inflate that layout and pass
 * the result to bind. bind looks up distanceLabel, then icon, and builds the binding only when
 * both are found.
 */
package com.dorsalix.icarus.ui_screen_autofly.databinding;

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

import com.dorsalix.icarus.ui_screen_autofly.R;

public final class ViewHomePointBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView distanceLabel;

  @NonNull
  public final ImageView icon;

  private ViewHomePointBinding(@NonNull ConstraintLayout rootView, @NonNull TextView distanceLabel,
      @NonNull ImageView icon) {
    this.rootView = rootView;
    this.distanceLabel = distanceLabel;
    this.icon = icon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewHomePointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewHomePointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_home_point, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewHomePointBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    // If distanceLabel is absent the break fires at once with id equal to R.id.distanceLabel, so
    // icon is never searched and only distanceLabel is named in the exception.
    missingId: {
      id = R.id.distanceLabel;
      TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (distanceLabel == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout. This is checked only
      // after both children were found.
      return new ViewHomePointBinding((ConstraintLayout) rootView, distanceLabel, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
