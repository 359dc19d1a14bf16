/*
 * Binds the item_custom_metadata_mapping_info layout: two guidelines, a left icon, main and
 * secondary texts, and a Button on the right, all under a ConstraintLayout root. An inflate
 * overload inflates the layout and gives its root to bind, or bind is called directly on an
 * existing tree. bind checks the children in order and throws a NullPointerException naming the
 * first missing id, so a returned binding holds no null view. The root field and getRoot return
 * the same object.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomMetadataMappingInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView mainText;

  @NonNull
  public final Button rightButton;

  /**
   * Assigned by casting the bound view itself, not by an id lookup.
   */
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView secondaryTextBelow1;

  /**
   * Private, leaving bind as the only way to build an instance.
   */
  private ItemCustomMetadataMappingInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull ImageView leftIcon, @NonNull TextView mainText, @NonNull Button rightButton,
      @NonNull ConstraintLayout root, @NonNull TextView secondaryTextBelow1) {
    this.rootView = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.leftIcon = leftIcon;
    this.mainText = mainText;
    this.rightButton = rightButton;
    this.root = root;
    this.secondaryTextBelow1 = secondaryTextBelow1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomMetadataMappingInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomMetadataMappingInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the new root, not the parent, is returned and bound; the parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.item_custom_metadata_mapping_info, parent, false);
    if (attachToParent) {
      // attachToParent set to true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomMetadataMappingInfoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The first failed lookup jumps to the throw, and the order here decides which id is named
    // when several are missing.
    missingId: {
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

      id = R.id.rightButton;
      Button rightButton = ViewBindings.findChildViewById(rootView, id);
      if (rightButton == null) {
        break missingId;
      }

      // The cast comes before the secondaryTextBelow1 lookup, so a root of another type throws
      // ClassCastException even if that view is also missing.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.secondaryTextBelow1;
      TextView secondaryTextBelow1 = ViewBindings.findChildViewById(rootView, id);
      if (secondaryTextBelow1 == null) {
        break missingId;
      }

      return new ItemCustomMetadataMappingInfoBinding((ConstraintLayout) rootView, guidelineEnd,
          guidelineStart, leftIcon, mainText, rightButton, root, secondaryTextBelow1);
    }
    // id still holds the failed id, for example rightButton when only that view is absent,
    // expanded to its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
