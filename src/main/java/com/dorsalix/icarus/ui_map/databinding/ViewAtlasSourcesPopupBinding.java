/*
 * Binds the sources popup layout view_atlas_sources_popup to typed fields for its ten named child
 * views plus the ConstraintLayout root. Callers either inflate the layout, optionally attaching it
 * to a parent, or pass an existing root to bind. Both routes end in bind, which resolves every
 * child by id before building the binding. The private constructor only stores references, so an
 * instance exists only once all ten children were found.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_map.R;

public final class ViewAtlasSourcesPopupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearAll;

  @NonNull
  public final ImageView close;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView fetchDateLabel;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView reload;

  @NonNull
  public final CardView settingsCard;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier topBarrier;

  private ViewAtlasSourcesPopupBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearAll, @NonNull ImageView close, @NonNull View divider,
      @NonNull TextView fetchDateLabel, @NonNull ProgressBar loadingProgress,
      @NonNull RecyclerView recyclerView, @NonNull ImageView reload,
      @NonNull CardView settingsCard, @NonNull TextView title, @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.clearAll = clearAll;
    this.close = close;
    this.divider = divider;
    this.fetchDateLabel = fetchDateLabel;
    this.loadingProgress = loadingProgress;
    this.recyclerView = recyclerView;
    this.reload = reload;
    this.settingsCard = settingsCard;
    this.title = title;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAtlasSourcesPopupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root stays detached and gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAtlasSourcesPopupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only for layout params; the attach step below is separate and
    // dereferences parent, so attachToParent true with a null parent fails there.
    View root = inflater.inflate(R.layout.view_atlas_sources_popup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in a fixed order inside the labeled block; the first lookup that returns
   * null breaks out, skipping construction, and the code after the block turns that view's id into
   * its resource name for the error. For example, if clearAll and close are found but divider is
   * absent, id equals R.id.divider at the break, so the message names divider and the later views
   * are never searched.
   */
  @NonNull
  public static ViewAtlasSourcesPopupBinding bind(@NonNull View rootView) {
    // On a missing child view, 'id' holds the resource id reported in the exception.
    int id;
    missingId: {
      id = R.id.clearAll;
      ImageView clearAll = ViewBindings.findChildViewById(rootView, id);
      if (clearAll == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.fetchDateLabel;
      TextView fetchDateLabel = ViewBindings.findChildViewById(rootView, id);
      if (fetchDateLabel == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.reload;
      ImageView reload = ViewBindings.findChildViewById(rootView, id);
      if (reload == null) {
        break missingId;
      }

      id = R.id.settingsCard;
      CardView settingsCard = ViewBindings.findChildViewById(rootView, id);
      if (settingsCard == null) {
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

      // The root is cast to ConstraintLayout only after every lookup succeeds, so a root of
      // another type raises ClassCastException here rather than the missing-view error.
      return new ViewAtlasSourcesPopupBinding((ConstraintLayout) rootView, clearAll, close, divider,
          fetchDateLabel, loadingProgress, recyclerView, reload, settingsCard, title, topBarrier);
    }
    // getResourceName gives the package-qualified name for the id, which makes the message
    // readable; this runs only when the labeled block was left by a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
