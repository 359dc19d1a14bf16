/*
 * Binds the item_custom_value_change layout, a ConstraintLayout holding an icon, main and
 * secondary texts, a value label and minus and plus text views, placed with two guidelines and a
 * barrier. Callers either inflate the layout through inflate, which then calls bind, or pass an
 * already inflated root to bind. bind resolves every child by id into a local, constructs the
 * binding only when all are found, and otherwise throws with the resource name of the first
 * missing id. All fields are final and point into one view tree.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomValueChangeBinding implements ViewBinding {
  /**
   * The same object as root; kept private and returned through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView buttonMinus;

  @NonNull
  public final TextView buttonPlus;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView mainText;

  /**
   * Not a child view: bind fills it with the cast root view itself.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final Barrier topBarrier;

  @NonNull
  public final TextView valueLabel;

  /**
   * Reached only from bind, after each child has been found, so no argument is null here.
   */
  private ItemCustomValueChangeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView buttonMinus, @NonNull TextView buttonPlus, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull ImageView leftIcon, @NonNull TextView mainText,
      @NonNull ConstraintLayout root, @NonNull TextView secondaryText,
      @NonNull Barrier topBarrier, @NonNull TextView valueLabel) {
    this.rootView = rootView;
    this.buttonMinus = buttonMinus;
    this.buttonPlus = buttonPlus;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.leftIcon = leftIcon;
    this.mainText = mainText;
    this.root = root;
    this.secondaryText = secondaryText;
    this.topBarrier = topBarrier;
    this.valueLabel = valueLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent and no attach; the result has no LayoutParams until it is
   * added to a container.
   */
  @NonNull
  public static ItemCustomValueChangeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false even when attaching, then adds the view here, so bind always
   * receives the layout root rather than the parent. A null parent with attachToParent true fails
   * at addView.
   */
  @NonNull
  public static ItemCustomValueChangeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_custom_value_change, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomValueChangeBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first required view that is missing.
    int id;
    // Lookups run in alphabetical order of field name, which decides which id is reported when
    // several are absent.
    missingId: {
      id = R.id.buttonMinus;
      TextView buttonMinus = ViewBindings.findChildViewById(rootView, id);
      if (buttonMinus == null) {
        break missingId;
      }

      id = R.id.buttonPlus;
      TextView buttonPlus = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlus == null) {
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

      // Throws ClassCastException if the layout root is not a ConstraintLayout; this happens only
      // after the six lookups above have succeeded.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.secondaryText;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.valueLabel;
      TextView valueLabel = ViewBindings.findChildViewById(rootView, id);
      if (valueLabel == null) {
        break missingId;
      }

      return new ItemCustomValueChangeBinding((ConstraintLayout) rootView, buttonMinus, buttonPlus,
          guidelineEnd, guidelineStart, leftIcon, mainText, root, secondaryText, topBarrier,
          valueLabel);
    }
    // For example, if topBarrier and valueLabel are both absent, the first eight lookups pass, the
    // break happens at topBarrier, and only that name appears in the message; valueLabel is never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
