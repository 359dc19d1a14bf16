/*
 * Binds the RTK dialog layout, which pairs a close button with the drone SDK's RTKWidget. bind
 * requires both and builds the binding only when each is found; otherwise it throws with the
 * missing id's resource name.
 */
package com.dorsalix.icarus.app_dji_v5.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorsalix.icarus.app_dji_v5.R;
import dji.v5.ux.accessory.RTKWidget;

/**
 * Holds the views of fragment_rtk_dialog.
 */
public final class FragmentRtkDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final RTKWidget rtkWidget;

  private FragmentRtkDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView closeButton, @NonNull RTKWidget rtkWidget) {
    this.rootView = rootView;
    this.closeButton = closeButton;
    this.rtkWidget = rtkWidget;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRtkDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRtkDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the layout root for bind; attaching it by hand when
    // attachToParent is true requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_rtk_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRtkDialogBinding bind(@NonNull View rootView) {
    int id;
    // closeButton is checked before rtkWidget, so when both are absent the message names
    // closeButton.
    missingId: {
      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.rtkWidget;
      RTKWidget rtkWidget = ViewBindings.findChildViewById(rootView, id);
      if (rtkWidget == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout; it is reached
      // only after both lookups succeed.
      return new FragmentRtkDialogBinding((ConstraintLayout) rootView, closeButton, rtkWidget);
    }
    // The failed id becomes a "package:type/name" string, for example ending in "id/rtkWidget"
    // when only the widget is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
