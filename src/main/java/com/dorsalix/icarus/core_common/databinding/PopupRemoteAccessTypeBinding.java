/*
 * Binds the remote access type popup, a CardView holding four options: none, broadcast, camera
 * control and full control. Each option is shown as an icon and a label. inflate creates the tree
 * from R.layout.popup_remote_access_type and hands it to bind, which fetches all eight children by
 * id and builds the binding only if every one exists. Callers use the paired icon and label fields
 * to show or react to an option, and getRoot to place the card.
 */
package com.dorsalix.icarus.core_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.core_common.R;

/**
 * Fields come in icon and label pairs, one pair per option. Both views of a pair are required, so
 * a layout that drops only one label still fails in bind.
 */
public final class PopupRemoteAccessTypeBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView raBroadcastIcon;

  @NonNull
  public final TextView raBroadcastLabel;

  @NonNull
  public final ImageView raCameraControlIcon;

  @NonNull
  public final TextView raCameraControlLabel;

  @NonNull
  public final ImageView raFullControlIcon;

  @NonNull
  public final TextView raFullControlLabel;

  @NonNull
  public final ImageView raNoneIcon;

  @NonNull
  public final TextView raNoneLabel;

  private PopupRemoteAccessTypeBinding(@NonNull CardView rootView,
      @NonNull ImageView raBroadcastIcon, @NonNull TextView raBroadcastLabel,
      @NonNull ImageView raCameraControlIcon, @NonNull TextView raCameraControlLabel,
      @NonNull ImageView raFullControlIcon, @NonNull TextView raFullControlLabel,
      @NonNull ImageView raNoneIcon, @NonNull TextView raNoneLabel) {
    this.rootView = rootView;
    this.raBroadcastIcon = raBroadcastIcon;
    this.raBroadcastLabel = raBroadcastLabel;
    this.raCameraControlIcon = raCameraControlIcon;
    this.raCameraControlLabel = raCameraControlLabel;
    this.raFullControlIcon = raFullControlIcon;
    this.raFullControlLabel = raFullControlLabel;
    this.raNoneIcon = raNoneIcon;
    this.raNoneLabel = raNoneLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupRemoteAccessTypeBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false). With no container, the card's root layout attributes
    // from XML are not resolved, and the view is left detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupRemoteAccessTypeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and attaching afterwards means root is always the card
    // itself, which bind's cast depends on. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.popup_remote_access_type, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupRemoteAccessTypeBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id and report it.
    int id;
    missingId: {
      // Lookups go broadcast, camera control, full control, then none, icon before label. Example:
      // a layout missing both raFullControlLabel and raNoneIcon reports only raFullControlLabel,
      // because the break happens there and raNoneIcon is never looked up.
      id = R.id.raBroadcastIcon;
      ImageView raBroadcastIcon = ViewBindings.findChildViewById(rootView, id);
      if (raBroadcastIcon == null) {
        break missingId;
      }

      id = R.id.raBroadcastLabel;
      TextView raBroadcastLabel = ViewBindings.findChildViewById(rootView, id);
      if (raBroadcastLabel == null) {
        break missingId;
      }

      id = R.id.raCameraControlIcon;
      ImageView raCameraControlIcon = ViewBindings.findChildViewById(rootView, id);
      if (raCameraControlIcon == null) {
        break missingId;
      }

      id = R.id.raCameraControlLabel;
      TextView raCameraControlLabel = ViewBindings.findChildViewById(rootView, id);
      if (raCameraControlLabel == null) {
        break missingId;
      }

      id = R.id.raFullControlIcon;
      ImageView raFullControlIcon = ViewBindings.findChildViewById(rootView, id);
      if (raFullControlIcon == null) {
        break missingId;
      }

      id = R.id.raFullControlLabel;
      TextView raFullControlLabel = ViewBindings.findChildViewById(rootView, id);
      if (raFullControlLabel == null) {
        break missingId;
      }

      id = R.id.raNoneIcon;
      ImageView raNoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (raNoneIcon == null) {
        break missingId;
      }

      id = R.id.raNoneLabel;
      TextView raNoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (raNoneLabel == null) {
        break missingId;
      }

      return new PopupRemoteAccessTypeBinding((CardView) rootView, raBroadcastIcon, raBroadcastLabel,
          raCameraControlIcon, raCameraControlLabel, raFullControlIcon, raFullControlLabel,
          raNoneIcon, raNoneLabel);
    }
    // id is assigned before each check, so it names the view that was absent. The message is the
    // fixed prefix followed by that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
