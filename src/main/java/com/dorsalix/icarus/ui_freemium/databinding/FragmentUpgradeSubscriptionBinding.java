/*
 * Binds the five child views of the fragment_upgrade_subscription layout to final fields of one
 * object, alongside its root ConstraintLayout. inflate builds the tree and passes its root to
 * bind. bind resolves each child by id in a fixed order and stops at the first one absent. The
 * private constructor stores the results, so every field of a returned binding refers to a view
 * found in that tree.
 */
package com.dorsalix.icarus.ui_freemium.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_freemium.R;

public final class FragmentUpgradeSubscriptionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button dismiss;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button upgradeNow;

  /**
   * Reached only from bind, once all five lookups are non-null.
   */
  private FragmentUpgradeSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button dismiss, @NonNull ImageView image, @NonNull TextView subtitle,
      @NonNull TextView title, @NonNull Button upgradeNow) {
    this.rootView = rootView;
    this.dismiss = dismiss;
    this.image = image;
    this.subtitle = subtitle;
    this.title = title;
    this.upgradeNow = upgradeNow;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentUpgradeSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentUpgradeSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A given parent only supplies layout params here. Attaching is left to addView, so the
    // inflated root is what gets bound even when attachToParent is true, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_upgrade_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentUpgradeSubscriptionBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run as dismiss, image, subtitle, title, then upgradeNow. If both image and title are
    // absent, the break happens at image, so only image is reported.
    missingId: {
      id = R.id.dismiss;
      Button dismiss = ViewBindings.findChildViewById(rootView, id);
      if (dismiss == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.upgradeNow;
      Button upgradeNow = ViewBindings.findChildViewById(rootView, id);
      if (upgradeNow == null) {
        break missingId;
      }

      // Casting the root comes last, so a root of another ViewGroup type fails with
      // ClassCastException only when every child is present.
      return new FragmentUpgradeSubscriptionBinding((ConstraintLayout) rootView, dismiss, image,
          subtitle, title, upgradeNow);
    }
    // The exception names the failed id in full resource-name form, taken from the id value left
    // by the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
