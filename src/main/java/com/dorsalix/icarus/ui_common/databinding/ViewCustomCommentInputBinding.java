/*
 * Gives typed access to the R.layout.view_custom_comment_input layout. inflate builds the tree,
 * and bind resolves eight children by id: an EditText, two ImageViews, three TextViews, a
 * RecyclerView and a ConstraintLayout Group. bind checks them in a fixed order and builds the
 * binding only when all are found. The first missing child ends the search with an exception, so
 * later ids are never looked up.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewCustomCommentInputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView clearInput;

  @NonNull
  public final EditText commentInput;

  @NonNull
  public final TextView doneButton;

  /**
   * A ConstraintLayout Group applies its visibility to the views it references in the layout, so
   * one call on historyGroup shows or hides those views together.
   */
  @NonNull
  public final Group historyGroup;

  @NonNull
  public final ImageView historyIcon;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final TextView titleLabel;

  private ViewCustomCommentInputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView clearInput, @NonNull EditText commentInput, @NonNull TextView doneButton,
      @NonNull Group historyGroup, @NonNull ImageView historyIcon,
      @NonNull RecyclerView historyList, @NonNull TextView infoLabel,
      @NonNull TextView titleLabel) {
    this.rootView = rootView;
    this.clearInput = clearInput;
    this.commentInput = commentInput;
    this.doneButton = doneButton;
    this.historyGroup = historyGroup;
    this.historyIcon = historyIcon;
    this.historyList = historyList;
    this.infoLabel = infoLabel;
    this.titleLabel = titleLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCustomCommentInputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCustomCommentInputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the parent only supplies layout params. Attaching happens after inflation,
    // so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.view_custom_comment_input, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCustomCommentInputBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before every lookup, so when a lookup returns null and breaks out, id holds
    // the missing view's id. For example, it holds R.id.historyList if the first five views were
    // found.
    missingId: {
      id = R.id.clearInput;
      ImageView clearInput = ViewBindings.findChildViewById(rootView, id);
      if (clearInput == null) {
        break missingId;
      }

      id = R.id.commentInput;
      EditText commentInput = ViewBindings.findChildViewById(rootView, id);
      if (commentInput == null) {
        break missingId;
      }

      id = R.id.doneButton;
      TextView doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      id = R.id.historyGroup;
      Group historyGroup = ViewBindings.findChildViewById(rootView, id);
      if (historyGroup == null) {
        break missingId;
      }

      id = R.id.historyIcon;
      ImageView historyIcon = ViewBindings.findChildViewById(rootView, id);
      if (historyIcon == null) {
        break missingId;
      }

      id = R.id.historyList;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.titleLabel;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the bound root is not a ConstraintLayout.
      return new ViewCustomCommentInputBinding((ConstraintLayout) rootView, clearInput, commentInput,
          doneButton, historyGroup, historyIcon, historyList, infoLabel, titleLabel);
    }
    // getResourceName turns the failing id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
