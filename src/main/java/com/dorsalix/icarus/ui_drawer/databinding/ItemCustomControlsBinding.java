/*
 * Binds the item_custom_controls layout: a ConstraintLayout root with eight Buttons, three plain
 * Views, and two Guidelines. Both inflate overloads inflate the layout and pass the root to bind,
 * which can also wrap a root inflated elsewhere. bind fetches the thirteen children by id in
 * alphabetical order of the field names and throws on the first absent one. Otherwise it hands
 * them to the private constructor, which only stores them.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomControlsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bottomCenter, center and topCenter are typed as plain View, so the layout may use any view
   * class for them. They are still required, and bind throws if any is absent.
   */
  @NonNull
  public final View bottomCenter;

  @NonNull
  public final View center;

  /**
   * All eight control fields are Buttons, so the layout must declare a Button or a subclass for
   * each of these ids.
   */
  @NonNull
  public final Button controlBack;

  @NonNull
  public final Button controlDown;

  @NonNull
  public final Button controlForward;

  @NonNull
  public final Button controlLeft;

  @NonNull
  public final Button controlRight;

  @NonNull
  public final Button controlRotateLeft;

  @NonNull
  public final Button controlRotateRight;

  @NonNull
  public final Button controlUp;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final View topCenter;

  /**
   * Private, so every instance comes from bind with all thirteen children non-null.
   */
  private ItemCustomControlsBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomCenter, @NonNull View center, @NonNull Button controlBack,
      @NonNull Button controlDown, @NonNull Button controlForward, @NonNull Button controlLeft,
      @NonNull Button controlRight, @NonNull Button controlRotateLeft,
      @NonNull Button controlRotateRight, @NonNull Button controlUp, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull View topCenter) {
    this.rootView = rootView;
    this.bottomCenter = bottomCenter;
    this.center = center;
    this.controlBack = controlBack;
    this.controlDown = controlDown;
    this.controlForward = controlForward;
    this.controlLeft = controlLeft;
    this.controlRight = controlRight;
    this.controlRotateLeft = controlRotateLeft;
    this.controlRotateRight = controlRotateRight;
    this.controlUp = controlUp;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.topCenter = topCenter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomControlsBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, so the root's layout params are
    // not derived from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomControlsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the inflated root as the returned view, and parent
    // serves only for layout params. When attachToParent is true, parent must be non-null for the
    // addView call below.
    View root = inflater.inflate(R.layout.item_custom_controls, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomControlsBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the missing view's id.
    int id;
    // The only way out of this block without a break is the return at its end. Falling through to
    // the lines after it therefore always means a lookup returned null.
    missingId: {
      // The order here sets which id is reported: if controlLeft and topCenter are both absent,
      // controlLeft is found missing first, and the lookup stops there.
      id = R.id.bottomCenter;
      View bottomCenter = ViewBindings.findChildViewById(rootView, id);
      if (bottomCenter == null) {
        break missingId;
      }

      id = R.id.center;
      View center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = R.id.controlBack;
      Button controlBack = ViewBindings.findChildViewById(rootView, id);
      if (controlBack == null) {
        break missingId;
      }

      id = R.id.controlDown;
      Button controlDown = ViewBindings.findChildViewById(rootView, id);
      if (controlDown == null) {
        break missingId;
      }

      id = R.id.controlForward;
      Button controlForward = ViewBindings.findChildViewById(rootView, id);
      if (controlForward == null) {
        break missingId;
      }

      id = R.id.controlLeft;
      Button controlLeft = ViewBindings.findChildViewById(rootView, id);
      if (controlLeft == null) {
        break missingId;
      }

      id = R.id.controlRight;
      Button controlRight = ViewBindings.findChildViewById(rootView, id);
      if (controlRight == null) {
        break missingId;
      }

      id = R.id.controlRotateLeft;
      Button controlRotateLeft = ViewBindings.findChildViewById(rootView, id);
      if (controlRotateLeft == null) {
        break missingId;
      }

      id = R.id.controlRotateRight;
      Button controlRotateRight = ViewBindings.findChildViewById(rootView, id);
      if (controlRotateRight == null) {
        break missingId;
      }

      id = R.id.controlUp;
      Button controlUp = ViewBindings.findChildViewById(rootView, id);
      if (controlUp == null) {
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

      id = R.id.topCenter;
      View topCenter = ViewBindings.findChildViewById(rootView, id);
      if (topCenter == null) {
        break missingId;
      }

      // Reached only after all thirteen lookups succeed. The cast requires a ConstraintLayout
      // root. The eight Button arguments are positional and adjacent, so swapping two would
      // compile and wire the fields to the wrong buttons.
      return new ItemCustomControlsBinding((ConstraintLayout) rootView, bottomCenter, center,
          controlBack, controlDown, controlForward, controlLeft, controlRight, controlRotateLeft,
          controlRotateRight, controlUp, guidelineEnd, guidelineStart, topCenter);
    }
    // Turns the stored id into its resource name, for example one ending in "id/controlBack", so
    // the exception names the view the layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
