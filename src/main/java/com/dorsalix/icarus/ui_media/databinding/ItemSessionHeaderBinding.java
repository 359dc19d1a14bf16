/*
 * Binds the item_session_header layout, whose root is itself the session-name TextView, so there
 * are no child lookups. bind casts the given view and stores it twice, once as the root and once
 * as sessionName.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.dorsalix.icarus.ui_media.R;

public final class ItemSessionHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * Same object as rootView, because the layout consists of this one TextView.
   */
  @NonNull
  public final TextView sessionName;

  private ItemSessionHeaderBinding(@NonNull TextView rootView, @NonNull TextView sessionName) {
    this.rootView = rootView;
    this.sessionName = sessionName;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_session_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionHeaderBinding bind(@NonNull View rootView) {
    // An explicit null check, since there is no child lookup that would otherwise fail. The
    // message is just the parameter name.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view is not a TextView.
    TextView sessionName = (TextView) rootView;

    return new ItemSessionHeaderBinding((TextView) rootView, sessionName);
  }
}
