/*
 * Gives typed access to the R.layout.view_drawer_open_button layout. inflate builds the tree, and
 * bind finds five children by id: two ImageViews and three views held only as View. bind builds
 * the binding only when every lookup succeeds; otherwise it throws, naming the first missing id.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewDrawerOpenButtonBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as plain View, so bind accepts any widget class for this id and callers get only View
   * methods on it. The same holds for drawerOpenTopRightHelper and notificationIcon.
   */
  @NonNull
  public final View drawerOpenBackgroundBottom;

  @NonNull
  public final ImageView drawerOpenIcon;

  @NonNull
  public final View drawerOpenTopRightHelper;

  @NonNull
  public final View notificationIcon;

  @NonNull
  public final ImageView openDrawerButton;

  private ViewDrawerOpenButtonBinding(@NonNull ConstraintLayout rootView,
      @NonNull View drawerOpenBackgroundBottom, @NonNull ImageView drawerOpenIcon,
      @NonNull View drawerOpenTopRightHelper, @NonNull View notificationIcon,
      @NonNull ImageView openDrawerButton) {
    this.rootView = rootView;
    this.drawerOpenBackgroundBottom = drawerOpenBackgroundBottom;
    this.drawerOpenIcon = drawerOpenIcon;
    this.drawerOpenTopRightHelper = drawerOpenTopRightHelper;
    this.notificationIcon = notificationIcon;
    this.openDrawerButton = openDrawerButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDrawerOpenButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDrawerOpenButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. Attachment follows separately, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.view_drawer_open_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDrawerOpenButtonBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order, and each failure breaks out with id still naming the view tried.
    // So if drawerOpenIcon is missing, the message names it and the last three ids are never
    // looked up.
    missingId: {
      id = R.id.drawerOpenBackgroundBottom;
      View drawerOpenBackgroundBottom = ViewBindings.findChildViewById(rootView, id);
      if (drawerOpenBackgroundBottom == null) {
        break missingId;
      }

      id = R.id.drawerOpenIcon;
      ImageView drawerOpenIcon = ViewBindings.findChildViewById(rootView, id);
      if (drawerOpenIcon == null) {
        break missingId;
      }

      id = R.id.drawerOpenTopRightHelper;
      View drawerOpenTopRightHelper = ViewBindings.findChildViewById(rootView, id);
      if (drawerOpenTopRightHelper == null) {
        break missingId;
      }

      id = R.id.notificationIcon;
      View notificationIcon = ViewBindings.findChildViewById(rootView, id);
      if (notificationIcon == null) {
        break missingId;
      }

      id = R.id.openDrawerButton;
      ImageView openDrawerButton = ViewBindings.findChildViewById(rootView, id);
      if (openDrawerButton == null) {
        break missingId;
      }

      // All five references are non-null here; the cast throws ClassCastException if rootView is
      // not a ConstraintLayout.
      return new ViewDrawerOpenButtonBinding((ConstraintLayout) rootView,
          drawerOpenBackgroundBottom, drawerOpenIcon, drawerOpenTopRightHelper, notificationIcon,
          openDrawerButton);
    }
    // The exception message reports the resource name of the failing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
