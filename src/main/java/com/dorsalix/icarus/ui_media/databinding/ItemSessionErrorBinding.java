/*
 * Wraps the item_session_error layout, a ConstraintLayout root with a single error TextView.
 * inflate builds the layout and passes it to bind, which looks up the label by id and either
 * returns a binding or throws, naming the missing id.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class ItemSessionErrorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView errorLabel;

  /**
   * Reached only from bind, once the error label has been found.
   */
  private ItemSessionErrorBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView errorLabel) {
    this.rootView = rootView;
    this.errorLabel = errorLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the inflated root. When attachToParent is true, the
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_session_error, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionErrorBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.errorLabel;
      TextView errorLabel = ViewBindings.findChildViewById(rootView, id);
      if (errorLabel == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a ConstraintLayout.
      return new ItemSessionErrorBinding((ConstraintLayout) rootView, errorLabel);
    }
    // Only errorLabel can be missing here, so at this point id always holds R.id.errorLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
