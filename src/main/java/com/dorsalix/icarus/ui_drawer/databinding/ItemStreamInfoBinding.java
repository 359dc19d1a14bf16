/*
 * Holds typed references to the views of the item_stream_info layout: a ConstraintLayout root with
 * an icon, a main text, three secondary texts and text views for audio bit rate, fps and video bit
 * rate, placed between two guidelines. Callers get an instance from inflate, which inflates the
 * layout and hands the root to bind, or call bind themselves on a view inflated from it. bind
 * looks each child up by id, and only when every lookup succeeds does it build the binding;
 * otherwise it throws with the name of the first id it could not find. The references are final
 * and all belong to the same view tree.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemStreamInfoBinding implements ViewBinding {
  /**
   * Same object as the public root field; this private copy is what getRoot hands back.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView audioBitRate;

  @NonNull
  public final TextView fps;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView mainText;

  /**
   * Filled by casting the view passed to bind, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView secondaryTextBelow1;

  @NonNull
  public final TextView secondaryTextBelow2;

  @NonNull
  public final TextView secondaryTextBelow3;

  @NonNull
  public final TextView videoBitRate;

  /**
   * Only bind calls this, and only once every lookup has produced a non-null view.
   */
  private ItemStreamInfoBinding(@NonNull ConstraintLayout rootView, @NonNull TextView audioBitRate,
      @NonNull TextView fps, @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull ImageView leftIcon, @NonNull TextView mainText, @NonNull ConstraintLayout root,
      @NonNull TextView secondaryTextBelow1, @NonNull TextView secondaryTextBelow2,
      @NonNull TextView secondaryTextBelow3, @NonNull TextView videoBitRate) {
    this.rootView = rootView;
    this.audioBitRate = audioBitRate;
    this.fps = fps;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.leftIcon = leftIcon;
    this.mainText = mainText;
    this.root = root;
    this.secondaryTextBelow1 = secondaryTextBelow1;
    this.secondaryTextBelow2 = secondaryTextBelow2;
    this.secondaryTextBelow3 = secondaryTextBelow3;
    this.videoBitRate = videoBitRate;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so no LayoutParams are generated for the root until it is attached
   * somewhere else.
   */
  @NonNull
  public static ItemStreamInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent serves two roles: the inflater uses it to build LayoutParams, and it is the target of
   * addView when attachToParent is true, in which case it must not be null.
   */
  @NonNull
  public static ItemStreamInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_stream_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemStreamInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // A child that is present but of another type than its field throws ClassCastException at the
    // assignment, since findChildViewById returns a generic type that Java casts to the declared
    // local type.
    missingId: {
      id = R.id.audioBitRate;
      TextView audioBitRate = ViewBindings.findChildViewById(rootView, id);
      if (audioBitRate == null) {
        break missingId;
      }

      id = R.id.fps;
      TextView fps = ViewBindings.findChildViewById(rootView, id);
      if (fps == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.leftIcon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.mainText;
      TextView mainText = ViewBindings.findChildViewById(rootView, id);
      if (mainText == null) {
        break missingId;
      }

      // This cast comes after the mainText lookup, so a wrong root type is reported as a
      // ClassCastException only if the six views above are present.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.secondaryTextBelow1;
      TextView secondaryTextBelow1 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextBelow1 == null) {
        break missingId;
      }

      id = R.id.secondaryTextBelow2;
      TextView secondaryTextBelow2 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextBelow2 == null) {
        break missingId;
      }

      id = R.id.secondaryTextBelow3;
      TextView secondaryTextBelow3 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextBelow3 == null) {
        break missingId;
      }

      id = R.id.videoBitRate;
      TextView videoBitRate = ViewBindings.findChildViewById(rootView, id);
      if (videoBitRate == null) {
        break missingId;
      }

      // rootView is cast a second time here, so rootView and root end up as the same
      // ConstraintLayout.
      return new ItemStreamInfoBinding((ConstraintLayout) rootView, audioBitRate, fps, guidelineEnd,
          guidelineStart, leftIcon, mainText, root, secondaryTextBelow1, secondaryTextBelow2,
          secondaryTextBelow3, videoBitRate);
    }
    // For example, with secondaryTextBelow2 missing, the six lookups before the cast pass,
    // secondaryTextBelow1 passes, and id holds R.id.secondaryTextBelow2 at the break, so that
    // name, of the form package:id/secondaryTextBelow2, ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
