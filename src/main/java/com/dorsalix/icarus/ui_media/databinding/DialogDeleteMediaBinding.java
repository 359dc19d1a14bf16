/*
 * Binds the views of the dialog_delete_media layout to typed, non-null fields: two buttons and two
 * text views under a ConstraintLayout root. Both inflate overloads build the view tree and pass
 * its root to bind. bind looks up the four children in a fixed order and either returns a complete
 * binding or throws, naming the first id it could not find. The constructor is private, so bind is
 * the only way to create an instance, and getRoot returns the root that was passed in.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class DialogDeleteMediaBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancel;

  @NonNull
  public final Button confirmDelete;

  @NonNull
  public final TextView message;

  @NonNull
  public final TextView title;

  private DialogDeleteMediaBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancel,
      @NonNull Button confirmDelete, @NonNull TextView message, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancel = cancel;
    this.confirmDelete = confirmDelete;
    this.message = message;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDeleteMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the inflated root detached, with no layout params supplied by a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDeleteMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the root detached, while a non-null parent still
    // supplies its layout params. Attaching happens only in the next step, so attachToParent set
    // to true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_delete_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDeleteMediaBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id and report it.
    int id;
    missingId: {
      id = R.id.cancel;
      Button cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.confirmDelete;
      Button confirmDelete = ViewBindings.findChildViewById(rootView, id);
      if (confirmDelete == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // This line runs only when all four lookups succeeded. The cast requires the layout's root
      // to be a ConstraintLayout, otherwise a ClassCastException is thrown.
      return new DialogDeleteMediaBinding((ConstraintLayout) rootView, cancel, confirmDelete,
          message, title);
    }
    // getResourceName turns the numeric id into its full resource name. If both confirmDelete and
    // title are missing, only confirmDelete is reported, because the lookups stop at the first
    // failure.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
