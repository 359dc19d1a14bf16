/*
 * Binds the view_system_status layout, whose FrameLayout root holds a single MarqueeTextView. The
 * inflate overloads build the tree and delegate to bind, which finds that text view by ID. bind
 * either returns a binding holding the root and the text view or throws a NullPointerException
 * naming the missing ID.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.MarqueeTextView;
import com.dorsalix.icarus.ui_common.R;

public final class ViewSystemStatusBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The lookup result is cast to MarqueeTextView where it is assigned, so a view of another class
   * under this ID throws ClassCastException rather than the missing-view error.
   */
  @NonNull
  public final MarqueeTextView statusText;

  private ViewSystemStatusBinding(@NonNull FrameLayout rootView,
      @NonNull MarqueeTextView statusText) {
    this.rootView = rootView;
    this.statusText = statusText;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSystemStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSystemStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for fitting LayoutParams without attaching; addView attaches the
    // root only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_system_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSystemStatusBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    missingId: {
      id = R.id.statusText;
      MarqueeTextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // Reached only when statusText was found; a root that is not a FrameLayout throws
      // ClassCastException at this cast.
      return new ViewSystemStatusBinding((FrameLayout) rootView, statusText);
    }
    // The message names the missing entry, e.g. "com.dorsalix.icarus.ui_common:id/statusText".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
