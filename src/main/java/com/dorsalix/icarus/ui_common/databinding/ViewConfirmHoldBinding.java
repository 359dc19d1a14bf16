/*
 * Gives typed access to the view_confirm_hold layout, whose ConstraintLayout root has a single
 * required TextView child. inflate builds the tree, and bind resolves that child or throws with
 * its resource name if the layout lacks it.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewConfirmHoldBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is the only child the binding resolves, so together with getRoot it is all that callers
   * get into this layout.
   */
  @NonNull
  public final TextView circleView;

  private ViewConfirmHoldBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView circleView) {
    this.rootView = rootView;
    this.circleView = circleView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewConfirmHoldBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewConfirmHoldBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    View root = inflater.inflate(R.layout.view_confirm_hold, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewConfirmHoldBinding bind(@NonNull View rootView) {
    int id;
    // With only one lookup, the labeled block has a single break, so id is always R.id.circleView
    // when the error path runs.
    missingId: {
      id = R.id.circleView;
      TextView circleView = ViewBindings.findChildViewById(rootView, id);
      if (circleView == null) {
        break missingId;
      }

      return new ViewConfirmHoldBinding((ConstraintLayout) rootView, circleView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
