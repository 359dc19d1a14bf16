/*
 * Gives typed access to the R.layout.view_custom_comment layout, which holds an ImageView, a
 * TextView and a CardView. inflate builds the tree and hands it to bind, which looks up button,
 * label and labelCard by id in that order and returns them with the ConstraintLayout root. bind
 * calls the private constructor only after all three lookups succeed.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewCustomCommentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView button;

  @NonNull
  public final TextView label;

  @NonNull
  public final CardView labelCard;

  private ViewCustomCommentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView button,
      @NonNull TextView label, @NonNull CardView labelCard) {
    this.rootView = rootView;
    this.button = button;
    this.label = label;
    this.labelCard = labelCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCustomCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCustomCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by hand after inflation, so when attachToParent is true the parent must
    // not be null.
    View root = inflater.inflate(R.layout.view_custom_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCustomCommentBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out of this block with id left at the view just tried. For
    // example, if button and label are found but labelCard is not, the message names labelCard's
    // resource.
    missingId: {
      id = R.id.button;
      ImageView button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.labelCard;
      CardView labelCard = ViewBindings.findChildViewById(rootView, id);
      if (labelCard == null) {
        break missingId;
      }

      return new ViewCustomCommentBinding((ConstraintLayout) rootView, button, label, labelCard);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
