/*
 * Holds typed references to the twelve named children of the view_remote_access_selector layout
 * and to its ConstraintLayout root, so callers reach them without repeated lookups. Either inflate
 * overload builds the view tree and hands it to bind, which resolves each child by ID in a fixed
 * order. bind fails fast with a NullPointerException naming the first child it cannot find. bind
 * also accepts a tree inflated elsewhere, as long as its root is a ConstraintLayout. Every
 * reference is final and set once in the constructor, so an instance stays tied to the one tree it
 * was bound to.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewRemoteAccessSelectorBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it as a ConstraintLayout rather than a
   * plain View.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView agoraLocalParticipantAudioImageState;

  @NonNull
  public final ImageView agoraRemoteParticipantAudioImageState;

  @NonNull
  public final TextView fps;

  /**
   * A ConstraintLayout Group: changing its visibility applies to every view it references, so
   * those views can be shown or hidden together through this one field.
   */
  @NonNull
  public final Group fpsGroup;

  @NonNull
  public final TextView fpsLabel;

  @NonNull
  public final TextView mbps;

  @NonNull
  public final ImageView raIcon;

  /**
   * Found by ID beneath the root rather than taken from it, so it is a separate view from rootView
   * even though both are ConstraintLayouts.
   */
  @NonNull
  public final ConstraintLayout remoteAccessSelectContainer;

  @NonNull
  public final TextView speed;

  /**
   * A ConstraintLayout Barrier: its position follows the outermost edge of the views it
   * references, and views constrained to it move with them.
   */
  @NonNull
  public final Barrier speedBarrier;

  @NonNull
  public final Group speedGroup;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * present.
   */
  private ViewRemoteAccessSelectorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView agoraLocalParticipantAudioImageState,
      @NonNull ImageView agoraRemoteParticipantAudioImageState, @NonNull TextView fps,
      @NonNull Group fpsGroup, @NonNull TextView fpsLabel, @NonNull TextView mbps,
      @NonNull ImageView raIcon, @NonNull ConstraintLayout remoteAccessSelectContainer,
      @NonNull TextView speed, @NonNull Barrier speedBarrier, @NonNull Group speedGroup,
      @NonNull Barrier topBarrier) {
    this.rootView = rootView;
    this.agoraLocalParticipantAudioImageState = agoraLocalParticipantAudioImageState;
    this.agoraRemoteParticipantAudioImageState = agoraRemoteParticipantAudioImageState;
    this.fps = fps;
    this.fpsGroup = fpsGroup;
    this.fpsLabel = fpsLabel;
    this.mbps = mbps;
    this.raIcon = raIcon;
    this.remoteAccessSelectContainer = remoteAccessSelectContainer;
    this.speed = speed;
    this.speedBarrier = speedBarrier;
    this.speedGroup = speedGroup;
    this.topBarrier = topBarrier;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRemoteAccessSelectorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater cannot turn the root's layout_ attributes into LayoutParams,
    // and the view is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRemoteAccessSelectorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build LayoutParams that suit parent
    // while attaching nothing. addView below attaches the root only when attachToParent is true,
    // and that path requires a non-null parent.
    View root = inflater.inflate(R.layout.view_remote_access_selector, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The cast to ConstraintLayout runs only after every lookup succeeds, so a missing child is
   * reported before a wrong root type could raise a ClassCastException.
   */
  @NonNull
  public static ViewRemoteAccessSelectorBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // Any failed lookup breaks out of this labelled block and skips the return, and id still holds
    // the ID just tried. For example, if both audio images are found but fps is not, id equals
    // R.id.fps at the throw. The label and the later String local share a name, which Java allows
    // because labels live in a separate namespace.
    missingId: {
      id = R.id.agoraLocalParticipantAudioImageState;
      ImageView agoraLocalParticipantAudioImageState = ViewBindings.findChildViewById(rootView, id);
      if (agoraLocalParticipantAudioImageState == null) {
        break missingId;
      }

      id = R.id.agoraRemoteParticipantAudioImageState;
      ImageView agoraRemoteParticipantAudioImageState = ViewBindings.findChildViewById(rootView, id);
      if (agoraRemoteParticipantAudioImageState == null) {
        break missingId;
      }

      id = R.id.fps;
      TextView fps = ViewBindings.findChildViewById(rootView, id);
      if (fps == null) {
        break missingId;
      }

      id = R.id.fpsGroup;
      Group fpsGroup = ViewBindings.findChildViewById(rootView, id);
      if (fpsGroup == null) {
        break missingId;
      }

      id = R.id.fpsLabel;
      TextView fpsLabel = ViewBindings.findChildViewById(rootView, id);
      if (fpsLabel == null) {
        break missingId;
      }

      id = R.id.mbps;
      TextView mbps = ViewBindings.findChildViewById(rootView, id);
      if (mbps == null) {
        break missingId;
      }

      id = R.id.raIcon;
      ImageView raIcon = ViewBindings.findChildViewById(rootView, id);
      if (raIcon == null) {
        break missingId;
      }

      id = R.id.remoteAccessSelectContainer;
      ConstraintLayout remoteAccessSelectContainer = ViewBindings.findChildViewById(rootView, id);
      if (remoteAccessSelectContainer == null) {
        break missingId;
      }

      id = R.id.speed;
      TextView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.speedBarrier;
      Barrier speedBarrier = ViewBindings.findChildViewById(rootView, id);
      if (speedBarrier == null) {
        break missingId;
      }

      id = R.id.speedGroup;
      Group speedGroup = ViewBindings.findChildViewById(rootView, id);
      if (speedGroup == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      // Reached only when all twelve lookups have returned non-null.
      return new ViewRemoteAccessSelectorBinding((ConstraintLayout) rootView,
          agoraLocalParticipantAudioImageState, agoraRemoteParticipantAudioImageState, fps, fpsGroup,
          fpsLabel, mbps, raIcon, remoteAccessSelectContainer, speed, speedBarrier, speedGroup,
          topBarrier);
    }
    // getResourceName gives package:type/entry, e.g. "com.dorsalix.icarus.ui_common:id/fps"
    // when the fps view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends binding with an exception instead of leaving a null field, which keeps
    // every public field non-null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
