/*
 * Binds the dialog_sync_name layout's six views to typed, non-null fields: two buttons, an image
 * view, a text input and two labels. The inflate overloads create the view tree and always finish
 * in bind. bind resolves each child id in declaration order, and either all six are found and
 * wrapped in one instance, or a NullPointerException names the first absent id. The fields are
 * final and public, so callers read them directly after binding and the set never changes.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class DialogSyncNameBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelSync;

  /**
   * The image view beside the text input. It is typed as ImageView, so any ImageView subclass in
   * the layout satisfies the lookup.
   */
  @NonNull
  public final ImageView clearInput;

  @NonNull
  public final Button confirm;

  @NonNull
  public final TextView infoLabel;

  /**
   * An EditText, so callers can read and change the typed text through this field.
   */
  @NonNull
  public final EditText nameInput;

  @NonNull
  public final TextView title;

  private DialogSyncNameBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelSync,
      @NonNull ImageView clearInput, @NonNull Button confirm, @NonNull TextView infoLabel,
      @NonNull EditText nameInput, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelSync = cancelSync;
    this.clearInput = clearInput;
    this.confirm = confirm;
    this.infoLabel = infoLabel;
    this.nameInput = nameInput;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSyncNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent, so the result is detached and has no
    // parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSyncNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself. The explicit addView below is the only
    // attach path, and it needs parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_sync_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSyncNameBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id and report it.
    int id;
    missingId: {
      id = R.id.cancelSync;
      Button cancelSync = ViewBindings.findChildViewById(rootView, id);
      if (cancelSync == null) {
        break missingId;
      }

      id = R.id.clearInput;
      ImageView clearInput = ViewBindings.findChildViewById(rootView, id);
      if (clearInput == null) {
        break missingId;
      }

      id = R.id.confirm;
      Button confirm = ViewBindings.findChildViewById(rootView, id);
      if (confirm == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.nameInput;
      // findChildViewById returns its result through a generic cast, so a view with this id that
      // is not an EditText fails here with a ClassCastException rather than the missing-view
      // message.
      EditText nameInput = ViewBindings.findChildViewById(rootView, id);
      if (nameInput == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All six lookups passed. The cast means a root of any type other than ConstraintLayout is
      // rejected with a ClassCastException.
      return new DialogSyncNameBinding((ConstraintLayout) rootView, cancelSync, clearInput, confirm,
          infoLabel, nameInput, title);
    }
    // id still holds the last id tried, which is the one that was not found. For example, if
    // infoLabel is absent, cancelSync, clearInput and confirm were found, and the message names
    // infoLabel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
