/*
 * Binds the fragment_sessions layout's views to typed, non-null fields: two lists, several
 * floating action buttons with their labels, ConstraintLayout groups and barriers, a progress bar,
 * a path display and a ComposeView. inflate builds the tree and hands its root to bind. bind finds
 * 26 children by id in declaration order and uses the root itself as mainContainer. It returns one
 * instance holding 27 view fields when every lookup succeeds. Otherwise it throws, naming the
 * first id it failed to find. rootView, mainContainer and getRoot all refer to the same
 * ConstraintLayout.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dorsalix.icarus.ui_media.R;

public final class FragmentSessionsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView back;

  /**
   * A ConstraintLayout Barrier. It positions itself against the views it references and is
   * invisible itself, so it exists here only to be found by id.
   */
  @NonNull
  public final Barrier backBarrier;

  @NonNull
  public final ImageView backRight;

  @NonNull
  public final Barrier backTopBarrier;

  @NonNull
  public final FloatingActionButton deleteSelected;

  /**
   * A ConstraintLayout Group. Setting its visibility or elevation applies to every view it
   * references, which lets callers show or hide a button and its label in one call.
   */
  @NonNull
  public final Group deleteSelectedGroup;

  @NonNull
  public final TextView deleteSelectedLabel;

  @NonNull
  public final FloatingActionButton deselectAllFolders;

  @NonNull
  public final TextView deselectAllFoldersLabel;

  @NonNull
  public final FloatingActionButton deselectAllMedia;

  @NonNull
  public final TextView deselectAllMediaLabel;

  /**
   * Also a Group, so toggling it affects all of its referenced views at once rather than one view.
   */
  @NonNull
  public final Group deselectFoldersButtonGroup;

  @NonNull
  public final Group deselectMediaGroup;

  @NonNull
  public final RecyclerView directories;

  @NonNull
  public final Group directoriesGroup;

  /**
   * Its visibility and progress are left as the layout defines them, and only the caller changes
   * them.
   */
  @NonNull
  public final ProgressBar directoriesProgress;

  /**
   * Typed as a plain View, so any widget with this id satisfies the lookup.
   */
  @NonNull
  public final View directoriesSeparator;

  @NonNull
  public final AppCompatImageView dirsBackButton;

  /**
   * The same object as rootView. It is filled from the root itself and never from a child lookup.
   */
  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final TextView path;

  @NonNull
  public final LinearLayout pathContainer;

  @NonNull
  public final RecyclerView sessionRecyclerView;

  @NonNull
  public final FloatingActionButton syncAllAndDelete;

  @NonNull
  public final Group syncButtonGroup;

  @NonNull
  public final TextView syncButtonLabel;

  /**
   * A ComposeView, which renders nothing until the caller sets Compose content on it.
   */
  @NonNull
  public final ComposeView syncView;

  @NonNull
  public final TextView title;

  /**
   * Takes the root and all 27 views in the fixed order used by bind. The constructor is private,
   * so only bind, after its null checks, can supply these arguments.
   */
  private FragmentSessionsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView back,
      @NonNull Barrier backBarrier, @NonNull ImageView backRight, @NonNull Barrier backTopBarrier,
      @NonNull FloatingActionButton deleteSelected, @NonNull Group deleteSelectedGroup,
      @NonNull TextView deleteSelectedLabel,
      @NonNull FloatingActionButton deselectAllFolders,
      @NonNull TextView deselectAllFoldersLabel, @NonNull FloatingActionButton deselectAllMedia,
      @NonNull TextView deselectAllMediaLabel, @NonNull Group deselectFoldersButtonGroup,
      @NonNull Group deselectMediaGroup, @NonNull RecyclerView directories,
      @NonNull Group directoriesGroup, @NonNull ProgressBar directoriesProgress,
      @NonNull View directoriesSeparator, @NonNull AppCompatImageView dirsBackButton,
      @NonNull ConstraintLayout mainContainer, @NonNull TextView path,
      @NonNull LinearLayout pathContainer, @NonNull RecyclerView sessionRecyclerView,
      @NonNull FloatingActionButton syncAllAndDelete, @NonNull Group syncButtonGroup,
      @NonNull TextView syncButtonLabel, @NonNull ComposeView syncView, @NonNull TextView title) {
    this.rootView = rootView;
    this.back = back;
    this.backBarrier = backBarrier;
    this.backRight = backRight;
    this.backTopBarrier = backTopBarrier;
    this.deleteSelected = deleteSelected;
    this.deleteSelectedGroup = deleteSelectedGroup;
    this.deleteSelectedLabel = deleteSelectedLabel;
    this.deselectAllFolders = deselectAllFolders;
    this.deselectAllFoldersLabel = deselectAllFoldersLabel;
    this.deselectAllMedia = deselectAllMedia;
    this.deselectAllMediaLabel = deselectAllMediaLabel;
    this.deselectFoldersButtonGroup = deselectFoldersButtonGroup;
    this.deselectMediaGroup = deselectMediaGroup;
    this.directories = directories;
    this.directoriesGroup = directoriesGroup;
    this.directoriesProgress = directoriesProgress;
    this.directoriesSeparator = directoriesSeparator;
    this.dirsBackButton = dirsBackButton;
    this.mainContainer = mainContainer;
    this.path = path;
    this.pathContainer = pathContainer;
    this.sessionRecyclerView = sessionRecyclerView;
    this.syncAllAndDelete = syncAllAndDelete;
    this.syncButtonGroup = syncButtonGroup;
    this.syncButtonLabel = syncButtonLabel;
    this.syncView = syncView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSessionsBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSessionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. With attachToParent true, the addView below
    // runs and requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_sessions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSessionsBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id and report it.
    int id;
    // The checks stop at the first null. Views checked later are never looked up in that case, so
    // at most one missing id is ever reported per call.
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.backBarrier;
      Barrier backBarrier = ViewBindings.findChildViewById(rootView, id);
      if (backBarrier == null) {
        break missingId;
      }

      id = R.id.backRight;
      ImageView backRight = ViewBindings.findChildViewById(rootView, id);
      if (backRight == null) {
        break missingId;
      }

      id = R.id.backTopBarrier;
      Barrier backTopBarrier = ViewBindings.findChildViewById(rootView, id);
      if (backTopBarrier == null) {
        break missingId;
      }

      id = R.id.deleteSelected;
      FloatingActionButton deleteSelected = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelected == null) {
        break missingId;
      }

      id = R.id.deleteSelectedGroup;
      // A Group found under this id must really be a Group. Otherwise the generic result's cast
      // fails here with a ClassCastException instead of the missing-view message.
      Group deleteSelectedGroup = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelectedGroup == null) {
        break missingId;
      }

      id = R.id.deleteSelectedLabel;
      TextView deleteSelectedLabel = ViewBindings.findChildViewById(rootView, id);
      if (deleteSelectedLabel == null) {
        break missingId;
      }

      id = R.id.deselectAllFolders;
      FloatingActionButton deselectAllFolders = ViewBindings.findChildViewById(rootView, id);
      if (deselectAllFolders == null) {
        break missingId;
      }

      id = R.id.deselectAllFoldersLabel;
      TextView deselectAllFoldersLabel = ViewBindings.findChildViewById(rootView, id);
      if (deselectAllFoldersLabel == null) {
        break missingId;
      }

      id = R.id.deselectAllMedia;
      FloatingActionButton deselectAllMedia = ViewBindings.findChildViewById(rootView, id);
      if (deselectAllMedia == null) {
        break missingId;
      }

      id = R.id.deselectAllMediaLabel;
      TextView deselectAllMediaLabel = ViewBindings.findChildViewById(rootView, id);
      if (deselectAllMediaLabel == null) {
        break missingId;
      }

      id = R.id.deselectFoldersButtonGroup;
      Group deselectFoldersButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (deselectFoldersButtonGroup == null) {
        break missingId;
      }

      id = R.id.deselectMediaGroup;
      Group deselectMediaGroup = ViewBindings.findChildViewById(rootView, id);
      if (deselectMediaGroup == null) {
        break missingId;
      }

      id = R.id.directories;
      RecyclerView directories = ViewBindings.findChildViewById(rootView, id);
      if (directories == null) {
        break missingId;
      }

      id = R.id.directoriesGroup;
      Group directoriesGroup = ViewBindings.findChildViewById(rootView, id);
      if (directoriesGroup == null) {
        break missingId;
      }

      id = R.id.directoriesProgress;
      ProgressBar directoriesProgress = ViewBindings.findChildViewById(rootView, id);
      if (directoriesProgress == null) {
        break missingId;
      }

      id = R.id.directoriesSeparator;
      View directoriesSeparator = ViewBindings.findChildViewById(rootView, id);
      if (directoriesSeparator == null) {
        break missingId;
      }

      id = R.id.dirsBackButton;
      AppCompatImageView dirsBackButton = ViewBindings.findChildViewById(rootView, id);
      if (dirsBackButton == null) {
        break missingId;
      }

      // findChildViewById searches below the root, so the root's own id is not looked up. The root
      // is taken directly as mainContainer, and this cast fails unless the layout's root is a
      // ConstraintLayout.
      ConstraintLayout mainContainer = (ConstraintLayout) rootView;

      id = R.id.path;
      TextView path = ViewBindings.findChildViewById(rootView, id);
      if (path == null) {
        break missingId;
      }

      id = R.id.pathContainer;
      LinearLayout pathContainer = ViewBindings.findChildViewById(rootView, id);
      if (pathContainer == null) {
        break missingId;
      }

      id = R.id.sessionRecyclerView;
      RecyclerView sessionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (sessionRecyclerView == null) {
        break missingId;
      }

      id = R.id.syncAllAndDelete;
      FloatingActionButton syncAllAndDelete = ViewBindings.findChildViewById(rootView, id);
      if (syncAllAndDelete == null) {
        break missingId;
      }

      id = R.id.syncButtonGroup;
      Group syncButtonGroup = ViewBindings.findChildViewById(rootView, id);
      if (syncButtonGroup == null) {
        break missingId;
      }

      id = R.id.syncButtonLabel;
      TextView syncButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (syncButtonLabel == null) {
        break missingId;
      }

      id = R.id.syncView;
      ComposeView syncView = ViewBindings.findChildViewById(rootView, id);
      if (syncView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only after all 26 lookups returned non-null views, so every field of the new
      // instance is non-null. The root is passed twice, once as rootView and again as
      // mainContainer.
      return new FragmentSessionsBinding((ConstraintLayout) rootView, back, backBarrier, backRight,
          backTopBarrier, deleteSelected, deleteSelectedGroup, deleteSelectedLabel,
          deselectAllFolders, deselectAllFoldersLabel, deselectAllMedia, deselectAllMediaLabel,
          deselectFoldersButtonGroup, deselectMediaGroup, directories, directoriesGroup,
          directoriesProgress, directoriesSeparator, dirsBackButton, mainContainer, path,
          pathContainer, sessionRecyclerView, syncAllAndDelete, syncButtonGroup, syncButtonLabel,
          syncView, title);
    }
    // id holds the id of the failed lookup. For example, if only path and title are absent, the
    // lookups from back through dirsBackButton succeed, path fails first, and the message names
    // path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
