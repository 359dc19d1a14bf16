/*
 * Keeps typed references to the five children it binds from the item_custom_footer layout, whose
 * root must be a ConstraintLayout. The inflate overloads inflate that layout and pass its root to
 * bind, and bind can also be called on a view tree inflated elsewhere. bind looks the children up
 * in the order email, guidelineEnd, guidelineStart, leftIcon, signOut and throws a
 * NullPointerException naming the first one it cannot find.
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

public final class ItemCustomFooterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView email;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView signOut;

  /**
   * Private, so every instance comes through bind, which has already checked each argument.
   */
  private ItemCustomFooterBinding(@NonNull ConstraintLayout rootView, @NonNull TextView email,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull ImageView leftIcon, @NonNull TextView signOut) {
    this.rootView = rootView;
    this.email = email;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.leftIcon = leftIcon;
    this.signOut = signOut;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the new root, not the parent, is returned and bound; the parent, when
    // given, only supplies layout params.
    View root = inflater.inflate(R.layout.item_custom_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomFooterBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any missing child jumps past the return to the throw, leaving id set to that child's id.
    missingId: {
      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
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

      id = R.id.signOut;
      TextView signOut = ViewBindings.findChildViewById(rootView, id);
      if (signOut == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups succeed, so a missing child is reported
      // before a wrong root type would raise ClassCastException.
      return new ItemCustomFooterBinding((ConstraintLayout) rootView, email, guidelineEnd,
          guidelineStart, leftIcon, signOut);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
