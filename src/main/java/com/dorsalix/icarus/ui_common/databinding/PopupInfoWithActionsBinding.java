/*
 * Holds typed references to the views of the popup_info_with_actions layout: its root card plus
 * the container, title, description, icon, icon space and two buttons. inflate builds the layout
 * and passes its root to bind, and bind can also be called on a tree inflated elsewhere. bind
 * looks up the seven child ids in order and throws on the first that is absent, so a returned
 * binding always holds every view.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Every public field is final and set once by the private constructor, which only bind calls.
 */
public final class PopupInfoWithActionsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Same object as the root CardView, since bind casts rootView itself for this field.
   */
  @NonNull
  public final CardView cardContainer;

  /**
   * Found by id among the root's descendants, so it is a different view from the root card.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView descriptionLabel;

  @NonNull
  public final ImageView iconImageView;

  /**
   * A Space, which takes up room in the layout but draws nothing.
   */
  @NonNull
  public final Space iconSpace;

  @NonNull
  public final Button negativeButton;

  @NonNull
  public final Button positiveButton;

  @NonNull
  public final TextView titleLabel;

  private PopupInfoWithActionsBinding(@NonNull CardView rootView,
      @NonNull CardView cardContainer, @NonNull ConstraintLayout container,
      @NonNull TextView descriptionLabel, @NonNull ImageView iconImageView,
      @NonNull Space iconSpace, @NonNull Button negativeButton, @NonNull Button positiveButton,
      @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.container = container;
    this.descriptionLabel = descriptionLabel;
    this.iconImageView = iconImageView;
    this.iconSpace = iconSpace;
    this.negativeButton = negativeButton;
    this.positiveButton = positiveButton;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupInfoWithActionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupInfoWithActionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the card; parent, when given, only shapes the card's
    // LayoutParams until addView runs.
    View root = inflater.inflate(R.layout.popup_info_with_actions, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupInfoWithActionsBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // If iconImageView is absent, container and descriptionLabel are found, and the third lookup
    // breaks with id still set to iconImageView; the lookups for iconSpace, the buttons and
    // titleLabel never run.
    missingId: {
      // A root that is not a CardView fails here with ClassCastException before any id is
      // searched.
      CardView cardContainer = (CardView) rootView;

      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.descriptionLabel;
      TextView descriptionLabel = ViewBindings.findChildViewById(rootView, id);
      if (descriptionLabel == null) {
        break missingId;
      }

      id = R.id.iconImageView;
      ImageView iconImageView = ViewBindings.findChildViewById(rootView, id);
      if (iconImageView == null) {
        break missingId;
      }

      id = R.id.iconSpace;
      Space iconSpace = ViewBindings.findChildViewById(rootView, id);
      if (iconSpace == null) {
        break missingId;
      }

      id = R.id.negativeButton;
      Button negativeButton = ViewBindings.findChildViewById(rootView, id);
      if (negativeButton == null) {
        break missingId;
      }

      id = R.id.positiveButton;
      Button positiveButton = ViewBindings.findChildViewById(rootView, id);
      if (positiveButton == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // Both the root and cardContainer receive the same cast rootView.
      return new PopupInfoWithActionsBinding((CardView) rootView, cardContainer, container,
          descriptionLabel, iconImageView, iconSpace, negativeButton, positiveButton, titleLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name of the missing id rather than its raw int value.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
