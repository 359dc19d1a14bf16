/*
 * Binds the popup_continue_task card to its one required child, a ContinueTaskView. The inflate
 * overloads build the layout and pass its root to bind. bind looks the child up by id and returns
 * an instance holding the card and that view, or throws and names the id if the child is missing.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.ContinueTaskView;
import com.dorsalix.icarus.ui_common.R;

public final class PopupContinueTaskBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ContinueTaskView continueTaskView;

  private PopupContinueTaskBinding(@NonNull CardView rootView,
      @NonNull ContinueTaskView continueTaskView) {
    this.rootView = rootView;
    this.continueTaskView = continueTaskView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the root has no parent-derived layout params and the caller must attach
   * getRoot() itself.
   */
  @NonNull
  public static PopupContinueTaskBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupContinueTaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_continue_task, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupContinueTaskBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.continueTaskView;
      ContinueTaskView continueTaskView = ViewBindings.findChildViewById(rootView, id);
      if (continueTaskView == null) {
        break missingId;
      }

      return new PopupContinueTaskBinding((CardView) rootView, continueTaskView);
    }
    // Only one id is checked in this method, so the message always names continueTaskView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
