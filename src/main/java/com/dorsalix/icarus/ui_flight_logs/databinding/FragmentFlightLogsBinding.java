/*
 * Binds the fragment_flight_logs layout to typed fields. inflate creates the view tree and hands
 * its root to bind, which looks up each required child by id and stops at the first one absent. If
 * none is missing, bind builds an instance holding a final reference to each child. The root must
 * be a ConstraintLayout; it is stored both as the value of getRoot and as the public container
 * field, so both name one view. A missing child surfaces at bind time as a NullPointerException
 * carrying its resource name.
 */
package com.dorsalix.icarus.ui_flight_logs.databinding;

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

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorsalix.icarus.ui_flight_logs.R;

public final class FragmentFlightLogsBinding implements ViewBinding {
  /**
   * Private and reached through getRoot, typed as ConstraintLayout rather than plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backRight;

  /**
   * The same object as the root: bind assigns it from the cast root view rather than looking up a
   * child by id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView emptyLabel;

  @NonNull
  public final ConstraintLayout loadingContainer;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView refresh;

  @NonNull
  public final FloatingActionButton syncAll;

  @NonNull
  public final View syncBackground;

  @NonNull
  public final TextView syncButtonLabel;

  @NonNull
  public final ProgressBar syncIcon;

  @NonNull
  public final TextView syncInProgressLabel;

  @NonNull
  public final TextView syncProgressLabel;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Private, so instances come only from bind after every view was found; rootView and container
   * receive the same object.
   */
  private FragmentFlightLogsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backRight, @NonNull ConstraintLayout container,
      @NonNull TextView emptyLabel, @NonNull ConstraintLayout loadingContainer,
      @NonNull RecyclerView recyclerView, @NonNull ImageView refresh,
      @NonNull FloatingActionButton syncAll, @NonNull View syncBackground,
      @NonNull TextView syncButtonLabel, @NonNull ProgressBar syncIcon,
      @NonNull TextView syncInProgressLabel, @NonNull TextView syncProgressLabel,
      @NonNull TextView title, @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.backRight = backRight;
    this.container = container;
    this.emptyLabel = emptyLabel;
    this.loadingContainer = loadingContainer;
    this.recyclerView = recyclerView;
    this.refresh = refresh;
    this.syncAll = syncAll;
    this.syncBackground = syncBackground;
    this.syncButtonLabel = syncButtonLabel;
    this.syncIcon = syncIcon;
    this.syncInProgressLabel = syncInProgressLabel;
    this.syncProgressLabel = syncProgressLabel;
    this.title = title;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFlightLogsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means no layout params are created for the new root, so layout_ attributes on
    // the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFlightLogsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false, because LayoutInflater would otherwise return the parent
    // and bind needs the layout's own root. A non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_flight_logs, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, since it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFlightLogsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order. For example, if backRight and emptyLabel exist but
    // loadingContainer does not, the break leaves id equal to R.id.loadingContainer.
    missingId: {
      id = R.id.backRight;
      // findChildViewById returns null when no descendant has this id; a view of another class
      // with the id fails the cast with ClassCastException.
      ImageView backRight = ViewBindings.findChildViewById(rootView, id);
      if (backRight == null) {
        break missingId;
      }

      // No lookup or null check here, and id still holds R.id.backRight. If the root is not a
      // ConstraintLayout, this cast throws ClassCastException, not the missing-view error.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.emptyLabel;
      TextView emptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyLabel == null) {
        break missingId;
      }

      id = R.id.loadingContainer;
      ConstraintLayout loadingContainer = ViewBindings.findChildViewById(rootView, id);
      if (loadingContainer == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.refresh;
      ImageView refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      id = R.id.syncAll;
      FloatingActionButton syncAll = ViewBindings.findChildViewById(rootView, id);
      if (syncAll == null) {
        break missingId;
      }

      id = R.id.syncBackground;
      View syncBackground = ViewBindings.findChildViewById(rootView, id);
      if (syncBackground == null) {
        break missingId;
      }

      id = R.id.syncButtonLabel;
      TextView syncButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncButtonLabel == null) {
        break missingId;
      }

      id = R.id.syncIcon;
      ProgressBar syncIcon = ViewBindings.findChildViewById(rootView, id);
      if (syncIcon == null) {
        break missingId;
      }

      id = R.id.syncInProgressLabel;
      TextView syncInProgressLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncInProgressLabel == null) {
        break missingId;
      }

      id = R.id.syncProgressLabel;
      TextView syncProgressLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncProgressLabel == null) {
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

      // Reached only after all thirteen lookups succeed; rootView is passed twice, as root and as
      // container.
      return new FragmentFlightLogsBinding((ConstraintLayout) rootView, backRight, container,
          emptyLabel, loadingContainer, recyclerView, refresh, syncAll, syncBackground,
          syncButtonLabel, syncIcon, syncInProgressLabel, syncProgressLabel, title, topBarrier);
    }
    // getResourceName yields the package:type/entry name of the failed id, for example one ending
    // in id/syncAll.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
