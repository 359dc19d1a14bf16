/*
 * Gives typed, final references to the views of the fragment_register_sdk layout so callers reach
 * them without their own id lookups. Both inflate overloads inflate that layout and hand the
 * result to bind, and bind can also be called directly on a tree inflated elsewhere. bind looks up
 * every child by id, stops at the first one that is absent and reports it by resource name. Only
 * when all are present does it call the private constructor. The resulting instance is tied to
 * that one view tree and changes nothing in it.
 */
package com.dorsalix.icarus.ui_register_sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_register_sdk.R;

public final class FragmentRegisterSdkBinding implements ViewBinding {
  /**
   * Root of the tree, exposed only through getRoot. It is never looked up by id, so only the cast
   * at the end of bind guarantees its type.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final ImageView back;

  @NonNull
  public final ImageView backgroundLogo;

  @NonNull
  public final ConstraintLayout connectionContainer;

  @NonNull
  public final ImageView connectionIcon;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView droneConnectionStatus;

  @NonNull
  public final TextView droneConnectionStatusInfo;

  @NonNull
  public final ImageView droneImage;

  @NonNull
  public final ConstraintLayout droneImagesLayout;

  @NonNull
  public final TextView email;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final Button next;

  @NonNull
  public final Button nextNotConnected;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView selectedDeviceInfo;

  @NonNull
  public final ConstraintLayout successContainer;

  @NonNull
  public final ImageView successIcon;

  @NonNull
  public final TextView successLabel;

  /**
   * Private so the only way in is bind, which has already checked every child for null. The
   * constructor stores each reference as given and does no checks of its own.
   */
  private FragmentRegisterSdkBinding(@NonNull NestedScrollView rootView, @NonNull ImageView back,
      @NonNull ImageView backgroundLogo, @NonNull ConstraintLayout connectionContainer,
      @NonNull ImageView connectionIcon, @NonNull View divider,
      @NonNull TextView droneConnectionStatus, @NonNull TextView droneConnectionStatusInfo,
      @NonNull ImageView droneImage, @NonNull ConstraintLayout droneImagesLayout,
      @NonNull TextView email, @NonNull ImageView logo, @NonNull Button next,
      @NonNull Button nextNotConnected, @NonNull ProgressBar progressBar,
      @NonNull TextView selectedDeviceInfo, @NonNull ConstraintLayout successContainer,
      @NonNull ImageView successIcon, @NonNull TextView successLabel) {
    this.rootView = rootView;
    this.back = back;
    this.backgroundLogo = backgroundLogo;
    this.connectionContainer = connectionContainer;
    this.connectionIcon = connectionIcon;
    this.divider = divider;
    this.droneConnectionStatus = droneConnectionStatus;
    this.droneConnectionStatusInfo = droneConnectionStatusInfo;
    this.droneImage = droneImage;
    this.droneImagesLayout = droneImagesLayout;
    this.email = email;
    this.logo = logo;
    this.next = next;
    this.nextNotConnected = nextNotConnected;
    this.progressBar = progressBar;
    this.selectedDeviceInfo = selectedDeviceInfo;
    this.successContainer = successContainer;
    this.successIcon = successIcon;
    this.successLabel = successLabel;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentRegisterSdkBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes have no container to be resolved
    // against and the root is attached to nothing.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRegisterSdkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, because LayoutInflater would otherwise return the
    // parent instead of the layout root that bind needs. The parent is still passed so the root's
    // layout parameters are generated for that container.
    View root = inflater.inflate(R.layout.fragment_register_sdk, parent, false);
    // attachToParent true requires a non-null parent, since addView is then called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the children in declaration order inside the labeled block. The first null lookup
   * breaks out with id still holding that view's id, so later children are not searched and only
   * one missing view is reported. When every lookup succeeds the block returns, and the code after
   * it is never reached.
   */
  @NonNull
  public static FragmentRegisterSdkBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.back;
      ImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.backgroundLogo;
      ImageView backgroundLogo = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLogo == null) {
        break missingId;
      }

      id = R.id.connectionContainer;
      ConstraintLayout connectionContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectionContainer == null) {
        break missingId;
      }

      id = R.id.connectionIcon;
      ImageView connectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (connectionIcon == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.droneConnectionStatus;
      TextView droneConnectionStatus = ViewBindings.findChildViewById(rootView, id);
      if (droneConnectionStatus == null) {
        break missingId;
      }

      id = R.id.droneConnectionStatusInfo;
      TextView droneConnectionStatusInfo = ViewBindings.findChildViewById(rootView, id);
      if (droneConnectionStatusInfo == null) {
        break missingId;
      }

      id = R.id.droneImage;
      ImageView droneImage = ViewBindings.findChildViewById(rootView, id);
      if (droneImage == null) {
        break missingId;
      }

      id = R.id.droneImagesLayout;
      ConstraintLayout droneImagesLayout = ViewBindings.findChildViewById(rootView, id);
      if (droneImagesLayout == null) {
        break missingId;
      }

      id = R.id.email;
      TextView email = ViewBindings.findChildViewById(rootView, id);
      if (email == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.next;
      Button next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.nextNotConnected;
      Button nextNotConnected = ViewBindings.findChildViewById(rootView, id);
      if (nextNotConnected == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.selectedDeviceInfo;
      TextView selectedDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (selectedDeviceInfo == null) {
        break missingId;
      }

      id = R.id.successContainer;
      ConstraintLayout successContainer = ViewBindings.findChildViewById(rootView, id);
      if (successContainer == null) {
        break missingId;
      }

      id = R.id.successIcon;
      ImageView successIcon = ViewBindings.findChildViewById(rootView, id);
      if (successIcon == null) {
        break missingId;
      }

      id = R.id.successLabel;
      TextView successLabel = ViewBindings.findChildViewById(rootView, id);
      if (successLabel == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed in is not a NestedScrollView, even
      // after all eighteen child lookups have succeeded.
      return new FragmentRegisterSdkBinding((NestedScrollView) rootView, back, backgroundLogo,
          connectionContainer, connectionIcon, divider, droneConnectionStatus,
          droneConnectionStatusInfo, droneImage, droneImagesLayout, email, logo, next,
          nextNotConnected, progressBar, selectedDeviceInfo, successContainer, successIcon,
          successLabel);
    }
    // Reached only by a break. For example, if back and backgroundLogo are found but
    // connectionContainer is not, id still equals R.id.connectionContainer, and getResourceName
    // turns it into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view fails here, at bind time, instead of leaving a null in one of the @NonNull
    // fields.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
