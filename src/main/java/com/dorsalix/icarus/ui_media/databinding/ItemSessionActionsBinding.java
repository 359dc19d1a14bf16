/*
 * Binds the item_session_actions layout into sixteen public fields. The layout is a
 * ConstraintLayout with icon-and-label pairs for all-done, cancel, delete and sync, four barriers,
 * error and update labels and a progress bar. inflate creates the layout and delegates to bind.
 * bind resolves fifteen children by id in alphabetical field order and throws NullPointerException
 * for the first one absent. The root field is not looked up, because it is the layout root itself,
 * so root and getRoot() return the same object.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

public final class ItemSessionActionsBinding implements ViewBinding {
  /**
   * Private layout root behind getRoot. It is the same instance as the public root field.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Barrier allDoneBarrier;

  @NonNull
  public final ImageView allDoneIcon;

  @NonNull
  public final TextView allDoneLabel;

  @NonNull
  public final Barrier buttonsBarrier;

  @NonNull
  public final ImageView cancelIcon;

  @NonNull
  public final TextView cancelLabel;

  @NonNull
  public final Barrier deleteBarrier;

  @NonNull
  public final ImageView deleteIcon;

  @NonNull
  public final TextView deleteLabel;

  @NonNull
  public final TextView errorLabel;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * An alias of the root view, not a separate child: bind assigns it by casting rootView.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final Barrier syncBarrier;

  @NonNull
  public final ImageView syncIcon;

  @NonNull
  public final TextView syncLabel;

  @NonNull
  public final TextView updateLabel;

  /**
   * Called only from bind, with every argument already checked non-null.
   */
  private ItemSessionActionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier allDoneBarrier, @NonNull ImageView allDoneIcon, @NonNull TextView allDoneLabel,
      @NonNull Barrier buttonsBarrier, @NonNull ImageView cancelIcon, @NonNull TextView cancelLabel,
      @NonNull Barrier deleteBarrier, @NonNull ImageView deleteIcon, @NonNull TextView deleteLabel,
      @NonNull TextView errorLabel, @NonNull ProgressBar progressBar,
      @NonNull ConstraintLayout root, @NonNull Barrier syncBarrier, @NonNull ImageView syncIcon,
      @NonNull TextView syncLabel, @NonNull TextView updateLabel) {
    this.rootView = rootView;
    this.allDoneBarrier = allDoneBarrier;
    this.allDoneIcon = allDoneIcon;
    this.allDoneLabel = allDoneLabel;
    this.buttonsBarrier = buttonsBarrier;
    this.cancelIcon = cancelIcon;
    this.cancelLabel = cancelLabel;
    this.deleteBarrier = deleteBarrier;
    this.deleteIcon = deleteIcon;
    this.deleteLabel = deleteLabel;
    this.errorLabel = errorLabel;
    this.progressBar = progressBar;
    this.root = root;
    this.syncBarrier = syncBarrier;
    this.syncIcon = syncIcon;
    this.syncLabel = syncLabel;
    this.updateLabel = updateLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSessionActionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSessionActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the returned view the ConstraintLayout root.
    // Attaching is then done by addView, which requires a non-null parent.
    View root = inflater.inflate(R.layout.item_session_actions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSessionActionsBinding bind(@NonNull View rootView) {
    // Updated before each lookup, so the exception after the block reports the view that failed.
    int id;
    missingId: {
      id = R.id.allDoneBarrier;
      // findChildViewById searches the root's descendants. A null result means the layout has no
      // view with this id under the root.
      Barrier allDoneBarrier = ViewBindings.findChildViewById(rootView, id);
      if (allDoneBarrier == null) {
        break missingId;
      }

      id = R.id.allDoneIcon;
      ImageView allDoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (allDoneIcon == null) {
        break missingId;
      }

      id = R.id.allDoneLabel;
      TextView allDoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (allDoneLabel == null) {
        break missingId;
      }

      id = R.id.buttonsBarrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      id = R.id.cancelIcon;
      ImageView cancelIcon = ViewBindings.findChildViewById(rootView, id);
      if (cancelIcon == null) {
        break missingId;
      }

      id = R.id.cancelLabel;
      TextView cancelLabel = ViewBindings.findChildViewById(rootView, id);
      if (cancelLabel == null) {
        break missingId;
      }

      id = R.id.deleteBarrier;
      Barrier deleteBarrier = ViewBindings.findChildViewById(rootView, id);
      if (deleteBarrier == null) {
        break missingId;
      }

      id = R.id.deleteIcon;
      ImageView deleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (deleteIcon == null) {
        break missingId;
      }

      id = R.id.deleteLabel;
      TextView deleteLabel = ViewBindings.findChildViewById(rootView, id);
      if (deleteLabel == null) {
        break missingId;
      }

      id = R.id.errorLabel;
      TextView errorLabel = ViewBindings.findChildViewById(rootView, id);
      if (errorLabel == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // Taken from rootView itself instead of a search, so no missing-id check applies. The cast
      // throws ClassCastException if the root is another type.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.syncBarrier;
      Barrier syncBarrier = ViewBindings.findChildViewById(rootView, id);
      if (syncBarrier == null) {
        break missingId;
      }

      id = R.id.syncIcon;
      ImageView syncIcon = ViewBindings.findChildViewById(rootView, id);
      if (syncIcon == null) {
        break missingId;
      }

      id = R.id.syncLabel;
      TextView syncLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncLabel == null) {
        break missingId;
      }

      id = R.id.updateLabel;
      TextView updateLabel = ViewBindings.findChildViewById(rootView, id);
      if (updateLabel == null) {
        break missingId;
      }

      // rootView is cast a second time for the private field, and both casts target the same
      // object.
      return new ItemSessionActionsBinding((ConstraintLayout) rootView, allDoneBarrier, allDoneIcon,
          allDoneLabel, buttonsBarrier, cancelIcon, cancelLabel, deleteBarrier, deleteIcon,
          deleteLabel, errorLabel, progressBar, root, syncBarrier, syncIcon, syncLabel, updateLabel);
    }
    // For example, if syncIcon is absent, every earlier lookup succeeds and id holds
    // R.id.syncIcon, so the message ends with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
