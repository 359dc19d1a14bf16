/*
 * Binds the popup_device_health_messages card, which wraps a RecyclerView for the message list.
 * inflate builds the layout and passes the root to bind. bind returns an instance holding the
 * card, under both rootView and cardContainer, and the list view; if the list view is absent, it
 * throws and names the list's id.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class PopupDeviceHealthMessagesBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * The same CardView object as rootView, exposed publicly under a second name.
   */
  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final RecyclerView messagesRecyclerView;

  private PopupDeviceHealthMessagesBinding(@NonNull CardView rootView,
      @NonNull CardView cardContainer, @NonNull RecyclerView messagesRecyclerView) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.messagesRecyclerView = messagesRecyclerView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupDeviceHealthMessagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupDeviceHealthMessagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_device_health_messages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupDeviceHealthMessagesBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a CardView fails with
      // ClassCastException before the list's presence is checked; id is not yet set at this point,
      // but the only break follows its assignment.
      CardView cardContainer = (CardView) rootView;

      id = R.id.messagesRecyclerView;
      RecyclerView messagesRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (messagesRecyclerView == null) {
        break missingId;
      }

      return new PopupDeviceHealthMessagesBinding((CardView) rootView, cardContainer,
          messagesRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
