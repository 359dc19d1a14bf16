/*
 * Gives typed access to the R.layout.view_gps_signal layout, which holds two ImageViews and a
 * TextView. inflate builds the tree, and bind resolves rtkIcon, satelliteCount and satelliteIcon
 * by id before calling the private constructor. A missing child makes bind throw instead of
 * returning a partial binding.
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

public final class ViewGpsSignalBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView rtkIcon;

  @NonNull
  public final TextView satelliteCount;

  @NonNull
  public final ImageView satelliteIcon;

  private ViewGpsSignalBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView rtkIcon,
      @NonNull TextView satelliteCount, @NonNull ImageView satelliteIcon) {
    this.rootView = rootView;
    this.rtkIcon = rtkIcon;
    this.satelliteCount = satelliteCount;
    this.satelliteIcon = satelliteIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGpsSignalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGpsSignalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done separately below, so attachToParent true requires parent to be non-null.
    View root = inflater.inflate(R.layout.view_gps_signal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGpsSignalBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run as rtkIcon, satelliteCount, then satelliteIcon, and the first null breaks out
    // with id still on that view. So a missing satelliteCount is reported even if satelliteIcon is
    // missing too.
    missingId: {
      id = R.id.rtkIcon;
      ImageView rtkIcon = ViewBindings.findChildViewById(rootView, id);
      if (rtkIcon == null) {
        break missingId;
      }

      id = R.id.satelliteCount;
      TextView satelliteCount = ViewBindings.findChildViewById(rootView, id);
      if (satelliteCount == null) {
        break missingId;
      }

      id = R.id.satelliteIcon;
      ImageView satelliteIcon = ViewBindings.findChildViewById(rootView, id);
      if (satelliteIcon == null) {
        break missingId;
      }

      // All three views are non-null at this point; rootView must be a ConstraintLayout or the
      // cast throws.
      return new ViewGpsSignalBinding((ConstraintLayout) rootView, rtkIcon, satelliteCount,
          satelliteIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
