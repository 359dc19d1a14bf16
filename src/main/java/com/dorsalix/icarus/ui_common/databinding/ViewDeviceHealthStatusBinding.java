/*
 * Gives typed access to the R.layout.view_device_health_status layout, which holds two count
 * TextViews, a MarqueeTextView and a Barrier. inflate builds the tree, and bind resolves the four
 * children by id in field order before calling the private constructor. A missing child makes bind
 * throw rather than return a partial binding.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.MarqueeTextView;
import com.dorsalix.icarus.ui_common.R;

public final class ViewDeviceHealthStatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Barrier draws nothing; its position follows the outermost edge of the views
   * it references in the layout.
   */
  @NonNull
  public final Barrier countsBarrier;

  @NonNull
  public final TextView criticalCountText;

  @NonNull
  public final MarqueeTextView messageText;

  @NonNull
  public final TextView warningCountText;

  private ViewDeviceHealthStatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier countsBarrier, @NonNull TextView criticalCountText,
      @NonNull MarqueeTextView messageText, @NonNull TextView warningCountText) {
    this.rootView = rootView;
    this.countsBarrier = countsBarrier;
    this.criticalCountText = criticalCountText;
    this.messageText = messageText;
    this.warningCountText = warningCountText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeviceHealthStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeviceHealthStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is done by hand below, so passing attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_device_health_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeviceHealthStatusBinding bind(@NonNull View rootView) {
    int id;
    // On the first null lookup, control leaves this block with id set to that view. So if only
    // warningCountText is missing, the message names it after the other three lookups have
    // succeeded.
    missingId: {
      id = R.id.countsBarrier;
      Barrier countsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (countsBarrier == null) {
        break missingId;
      }

      id = R.id.criticalCountText;
      TextView criticalCountText = ViewBindings.findChildViewById(rootView, id);
      if (criticalCountText == null) {
        break missingId;
      }

      id = R.id.messageText;
      MarqueeTextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.warningCountText;
      TextView warningCountText = ViewBindings.findChildViewById(rootView, id);
      if (warningCountText == null) {
        break missingId;
      }

      // Reached only after all four lookups returned non-null views; the cast needs rootView to be
      // a ConstraintLayout.
      return new ViewDeviceHealthStatusBinding((ConstraintLayout) rootView, countsBarrier,
          criticalCountText, messageText, warningCountText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
