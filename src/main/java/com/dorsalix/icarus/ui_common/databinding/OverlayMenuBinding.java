/*
 * Holds typed references to the views of the overlay_menu layout, so callers can reach its color
 * swatches, its size and thickness seek bars with their labels, its enable switch and its buttons
 * without doing their own lookups. Callers get an instance from an inflate overload, which builds
 * the view tree and passes its root to bind, or they call bind directly on a tree that is already
 * inflated. bind resolves every required child by id and either returns a fully populated instance
 * or throws, so no child-view field is left null.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class OverlayMenuBinding implements ViewBinding {
  /**
   * The same object that bind received, kept as the concrete ConstraintLayout so getRoot can
   * return it without a cast.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * There is one public final field for each required child view; each is set once in the
   * constructor from bind's lookup and cannot be reassigned.
   */
  @NonNull
  public final ImageView black;

  @NonNull
  public final ImageView blue;

  @NonNull
  public final Button changeOverlay;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView colorLabel;

  @NonNull
  public final View divider;

  /**
   * Declared as SwitchCompat, so the view with this id must be of that class: findChildViewById
   * returns it through a generic cast, and a different widget class fails at the assignment in
   * bind with ClassCastException.
   */
  @NonNull
  public final SwitchCompat enableOverlayCheckBox;

  @NonNull
  public final TextView overlayTypeLabel;

  @NonNull
  public final ImageView red;

  @NonNull
  public final TextView sizeLabel;

  @NonNull
  public final TextView sizeProgressLabel;

  @NonNull
  public final SeekBar sizeSeekBar;

  @NonNull
  public final TextView thicknessLabel;

  @NonNull
  public final TextView thicknessProgressLabel;

  @NonNull
  public final SeekBar thicknessSeekBar;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView white;

  /**
   * Private, so bind is the only path that creates an instance; the constructor stores its
   * arguments without checks and relies on bind having already rejected nulls.
   */
  private OverlayMenuBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView black,
      @NonNull ImageView blue, @NonNull Button changeOverlay, @NonNull ImageView close,
      @NonNull TextView colorLabel, @NonNull View divider,
      @NonNull SwitchCompat enableOverlayCheckBox, @NonNull TextView overlayTypeLabel,
      @NonNull ImageView red, @NonNull TextView sizeLabel, @NonNull TextView sizeProgressLabel,
      @NonNull SeekBar sizeSeekBar, @NonNull TextView thicknessLabel,
      @NonNull TextView thicknessProgressLabel, @NonNull SeekBar thicknessSeekBar,
      @NonNull TextView title, @NonNull ImageView white) {
    this.rootView = rootView;
    this.black = black;
    this.blue = blue;
    this.changeOverlay = changeOverlay;
    this.close = close;
    this.colorLabel = colorLabel;
    this.divider = divider;
    this.enableOverlayCheckBox = enableOverlayCheckBox;
    this.overlayTypeLabel = overlayTypeLabel;
    this.red = red;
    this.sizeLabel = sizeLabel;
    this.sizeProgressLabel = sizeProgressLabel;
    this.sizeSeekBar = sizeSeekBar;
    this.thicknessLabel = thicknessLabel;
    this.thicknessProgressLabel = thicknessProgressLabel;
    this.thicknessSeekBar = thicknessSeekBar;
    this.title = title;
    this.white = white;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater builds no layout params for the root, so the caller must add
   * getRoot() to a container itself.
   */
  @NonNull
  public static OverlayMenuBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater derive layout params for the root, while false keeps the root
   * detached; addView attaches it only when attachToParent is true, and that case needs a non-null
   * parent.
   */
  @NonNull
  public static OverlayMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.overlay_menu, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OverlayMenuBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so when a lookup fails and the labeled block exits,
    // id still names that view for the error message.
    int id;
    // Falling through every check reaches the return; any break skips straight to the throw after
    // the block.
    missingId: {
      // Lookups run in this fixed order and stop at the first missing view, so only one id is
      // reported even when several are absent. For example, a layout without red passes black
      // through overlayTypeLabel, then sets id to R.id.red, gets null and breaks.
      id = R.id.black;
      ImageView black = ViewBindings.findChildViewById(rootView, id);
      if (black == null) {
        break missingId;
      }

      id = R.id.blue;
      ImageView blue = ViewBindings.findChildViewById(rootView, id);
      if (blue == null) {
        break missingId;
      }

      id = R.id.changeOverlay;
      Button changeOverlay = ViewBindings.findChildViewById(rootView, id);
      if (changeOverlay == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.colorLabel;
      TextView colorLabel = ViewBindings.findChildViewById(rootView, id);
      if (colorLabel == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.enableOverlayCheckBox;
      SwitchCompat enableOverlayCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (enableOverlayCheckBox == null) {
        break missingId;
      }

      id = R.id.overlayTypeLabel;
      TextView overlayTypeLabel = ViewBindings.findChildViewById(rootView, id);
      if (overlayTypeLabel == null) {
        break missingId;
      }

      id = R.id.red;
      ImageView red = ViewBindings.findChildViewById(rootView, id);
      if (red == null) {
        break missingId;
      }

      id = R.id.sizeLabel;
      TextView sizeLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeLabel == null) {
        break missingId;
      }

      id = R.id.sizeProgressLabel;
      TextView sizeProgressLabel = ViewBindings.findChildViewById(rootView, id);
      if (sizeProgressLabel == null) {
        break missingId;
      }

      id = R.id.sizeSeekBar;
      SeekBar sizeSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (sizeSeekBar == null) {
        break missingId;
      }

      id = R.id.thicknessLabel;
      TextView thicknessLabel = ViewBindings.findChildViewById(rootView, id);
      if (thicknessLabel == null) {
        break missingId;
      }

      id = R.id.thicknessProgressLabel;
      TextView thicknessProgressLabel = ViewBindings.findChildViewById(rootView, id);
      if (thicknessProgressLabel == null) {
        break missingId;
      }

      id = R.id.thicknessSeekBar;
      SeekBar thicknessSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (thicknessSeekBar == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.white;
      ImageView white = ViewBindings.findChildViewById(rootView, id);
      if (white == null) {
        break missingId;
      }

      // The root is cast only after all lookups succeed, so a missing child is reported before a
      // wrong root type could fail with ClassCastException.
      return new OverlayMenuBinding((ConstraintLayout) rootView, black, blue, changeOverlay, close,
          colorLabel, divider, enableOverlayCheckBox, overlayTypeLabel, red, sizeLabel,
          sizeProgressLabel, sizeSeekBar, thicknessLabel, thicknessProgressLabel, thicknessSeekBar,
          title, white);
    }
    // Resources.getResourceName returns the id as package:type/entry, so in the case above the
    // message ends in id/red.
    String missingId = rootView.getResources().getResourceName(id);
    // A failed bind surfaces at bind time rather than on first use of a field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
