/*
 * Binds the views of the fragment_internal_files layout to final fields of one object. inflate
 * builds the tree and passes its root to bind. bind resolves each child by id in a fixed order and
 * fails on the first one absent. The container field is filled differently from the rest: it is
 * the root ConstraintLayout itself, not a child found by id. So container and getRoot return the
 * same view, and changes made through either affect the same layout.
 */
package com.dorsalix.icarus.ui_internal_files.databinding;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_internal_files.R;

public final class FragmentInternalFilesBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backRight;

  /**
   * Refers to the same object as rootView. bind fills it by casting the root rather than by an id
   * lookup.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView emptyLabel;

  @NonNull
  public final ImageView folderBackButton;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final TextView zippingLabel;

  @NonNull
  public final ProgressBar zippingProgressBar;

  /**
   * Called only from bind, with rootView passed both as the root and as container.
   */
  private FragmentInternalFilesBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backRight, @NonNull ConstraintLayout container,
      @NonNull TextView emptyLabel, @NonNull ImageView folderBackButton,
      @NonNull RecyclerView recyclerView, @NonNull TextView title, @NonNull Barrier topBarrier,
      @NonNull TextView zippingLabel, @NonNull ProgressBar zippingProgressBar) {
    this.rootView = rootView;
    this.backRight = backRight;
    this.container = container;
    this.emptyLabel = emptyLabel;
    this.folderBackButton = folderBackButton;
    this.recyclerView = recyclerView;
    this.title = title;
    this.topBarrier = topBarrier;
    this.zippingLabel = zippingLabel;
    this.zippingProgressBar = zippingProgressBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentInternalFilesBinding inflate(@NonNull LayoutInflater inflater) {
    // The returned root is detached and has no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentInternalFilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when non-null, only supplies layout params, and the addView below does the
    // attaching. Calling with attachToParent true therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_internal_files, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentInternalFilesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // If backRight is present but emptyLabel is not, the block exits with id equal to
    // R.id.emptyLabel, and the six later lookups are skipped.
    missingId: {
      id = R.id.backRight;
      ImageView backRight = ViewBindings.findChildViewById(rootView, id);
      if (backRight == null) {
        break missingId;
      }

      // No id or null check is involved, because this is the root itself. If the root is not a
      // ConstraintLayout, the cast throws ClassCastException right after backRight is found,
      // before any later lookup and without the missing-view message.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.emptyLabel;
      TextView emptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }

      id = R.id.folderBackButton;
      ImageView folderBackButton = ViewBindings.findChildViewById(rootView, id);
      if (folderBackButton == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.zippingLabel;
      TextView zippingLabel = ViewBindings.findChildViewById(rootView, id);
      if (zippingLabel == null) {
        break missingId;
      }

      id = R.id.zippingProgressBar;
      ProgressBar zippingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (zippingProgressBar == null) {
        break missingId;
      }

      // Eight id lookups back the remaining fields. The root cast repeats the one done for
      // container and cannot fail once that one has succeeded.
      return new FragmentInternalFilesBinding((ConstraintLayout) rootView, backRight, container,
          emptyLabel, folderBackButton, recyclerView, title, topBarrier, zippingLabel,
          zippingProgressBar);
    }
    // Reached only by a break. The message gives the failed id in package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
