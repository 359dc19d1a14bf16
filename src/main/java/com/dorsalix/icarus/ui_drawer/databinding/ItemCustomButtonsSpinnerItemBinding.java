/*
 * Binds the item_custom_buttons_spinner_item layout: a LinearLayout root holding a label TextView
 * and an ImageView named selectedIcon. The inflate overloads inflate the layout and delegate to
 * bind. bind requires both ids and throws, naming the first one absent.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomButtonsSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView label;

  @NonNull
  public final ImageView selectedIcon;

  /**
   * Private; only bind constructs it, after both lookups have returned non-null views.
   */
  private ItemCustomButtonsSpinnerItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView label, @NonNull ImageView selectedIcon) {
    this.rootView = rootView;
    this.label = label;
    this.selectedIcon = selectedIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomButtonsSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomButtonsSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for the root's layout params. With attachToParent true it must be
    // non-null, since addView is then called on it.
    View root = inflater.inflate(R.layout.item_custom_buttons_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomButtonsSpinnerItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the missing view's id.
    int id;
    missingId: {
      // label is checked first, so if both children are absent, the error names label, not
      // selectedIcon.
      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.selectedIcon;
      ImageView selectedIcon = ViewBindings.findChildViewById(rootView, id);
      if (selectedIcon == null) {
        break missingId;
      }

      // The root must be a LinearLayout here, or the cast throws ClassCastException instead of the
      // missing-view error.
      return new ItemCustomButtonsSpinnerItemBinding((LinearLayout) rootView, label, selectedIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
