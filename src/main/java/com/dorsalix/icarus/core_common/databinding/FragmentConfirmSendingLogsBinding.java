/*
 * Binds the confirm-sending-logs layout, rooted in a NestedScrollView, to typed fields for its
 * title, description, dismiss button and yes button. inflate builds the tree from
 * R.layout.fragment_confirm_sending_logs and passes it to bind. bind requires all four children by
 * id before calling the private constructor. Callers then set texts and click handlers through the
 * fields and attach getRoot.
 */
package com.dorsalix.icarus.core_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.core_common.R;

public final class FragmentConfirmSendingLogsBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView description;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button yesButton;

  private FragmentConfirmSendingLogsBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView description, @NonNull Button dismiss, @NonNull TextView title,
      @NonNull Button yesButton) {
    this.rootView = rootView;
    this.description = description;
    this.dismiss = dismiss;
    this.title = title;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConfirmSendingLogsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConfirmSendingLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_confirm_sending_logs, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConfirmSendingLogsBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id and report it.
    int id;
    missingId: {
      // Checks run in field order: description, dismiss, title, then yesButton. If both dismiss
      // and title are missing, dismiss is the one named in the exception.
      id = R.id.description;
      TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.yesButton;
      Button yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      // The cast requires the layout root to be a NestedScrollView; any other root type throws
      // ClassCastException here instead of the missing-view error.
      return new FragmentConfirmSendingLogsBinding((NestedScrollView) rootView, description, dismiss,
          title, yesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
