/*
 * Binds the popup_custom_comment_input card to its one required child, a CustomCommentInputView.
 * The inflate overloads build the layout and pass its root to bind. bind looks the child up by id
 * and returns an instance holding the card and that view, or throws a NullPointerException naming
 * the id if the child is absent.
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

import com.dorsalix.icarus.ui_common.CustomCommentInputView;
import com.dorsalix.icarus.ui_common.R;

public final class PopupCustomCommentInputBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CustomCommentInputView customCommentInputView;

  /**
   * Private, so it is reached only through bind, which has already checked the child for null.
   */
  private PopupCustomCommentInputBinding(@NonNull CardView rootView,
      @NonNull CustomCommentInputView customCommentInputView) {
    this.rootView = rootView;
    this.customCommentInputView = customCommentInputView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupCustomCommentInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupCustomCommentInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_custom_comment_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupCustomCommentInputBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.customCommentInputView;
      // The declared type makes the assignment check the view's class: a view with this id but
      // another type throws ClassCastException here rather than being reported as missing.
      CustomCommentInputView customCommentInputView = ViewBindings.findChildViewById(rootView, id);
      if (customCommentInputView == null) {
        break missingId;
      }

      return new PopupCustomCommentInputBinding((CardView) rootView, customCommentInputView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
