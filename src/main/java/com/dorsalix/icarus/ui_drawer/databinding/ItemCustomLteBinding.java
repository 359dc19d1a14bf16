/*
 * Gives typed access to the thirteen children it binds from the item_custom_lte layout. These are
 * three status and label texts, five TextViews whose ids start with button, three EditTexts for
 * area code, phone number and verification code, and a Flow helper and a Barrier. The inflate
 * overloads inflate the layout and hand its root to bind, which looks up each child in declaration
 * order and throws a NullPointerException naming the first missing id. A returned binding
 * therefore has all thirteen fields set, and getRoot gives the root ConstraintLayout.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomLteBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView availableStatus;

  @NonNull
  public final TextView buttonConnect;

  @NonNull
  public final TextView buttonSendVerificationCode;

  @NonNull
  public final TextView buttonSetOSUConnection;

  /**
   * The field name drops the underscore of its resource id, buttonSetOSU_LTEConnection, so search
   * the layout by that id, not by this name.
   */
  @NonNull
  public final TextView buttonSetOSULTEConnection;

  @NonNull
  public final TextView buttonUpdateStatus;

  /**
   * Barrier and Flow are ConstraintLayout helpers; bind requires their ids to be present exactly
   * as it does for the other children.
   */
  @NonNull
  public final Barrier buttonsBarrier;

  @NonNull
  public final Flow buttonsFlow;

  @NonNull
  public final TextView connectedStatus;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final EditText inputAreaCode;

  @NonNull
  public final EditText inputPhoneNumber;

  @NonNull
  public final EditText inputVerificationCode;

  /**
   * Private; bind is the only caller, passing views it has already checked for null.
   */
  private ItemCustomLteBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView availableStatus, @NonNull TextView buttonConnect,
      @NonNull TextView buttonSendVerificationCode, @NonNull TextView buttonSetOSUConnection,
      @NonNull TextView buttonSetOSULTEConnection, @NonNull TextView buttonUpdateStatus,
      @NonNull Barrier buttonsBarrier, @NonNull Flow buttonsFlow,
      @NonNull TextView connectedStatus, @NonNull TextView infoLabel,
      @NonNull EditText inputAreaCode, @NonNull EditText inputPhoneNumber,
      @NonNull EditText inputVerificationCode) {
    this.rootView = rootView;
    this.availableStatus = availableStatus;
    this.buttonConnect = buttonConnect;
    this.buttonSendVerificationCode = buttonSendVerificationCode;
    this.buttonSetOSUConnection = buttonSetOSUConnection;
    this.buttonSetOSULTEConnection = buttonSetOSULTEConnection;
    this.buttonUpdateStatus = buttonUpdateStatus;
    this.buttonsBarrier = buttonsBarrier;
    this.buttonsFlow = buttonsFlow;
    this.connectedStatus = connectedStatus;
    this.infoLabel = infoLabel;
    this.inputAreaCode = inputAreaCode;
    this.inputPhoneNumber = inputPhoneNumber;
    this.inputVerificationCode = inputVerificationCode;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomLteBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomLteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the inflater returns the new root for bind; a non-null parent only shapes
    // its layout params.
    View root = inflater.inflate(R.layout.item_custom_lte, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomLteBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups below run top to bottom and stop at the first miss: if infoLabel and inputAreaCode
    // are both absent, only infoLabel is reported.
    missingId: {
      id = R.id.availableStatus;
      TextView availableStatus = ViewBindings.findChildViewById(rootView, id);
      if (availableStatus == null) {
        break missingId;
      }

      id = R.id.buttonConnect;
      TextView buttonConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.buttonSendVerificationCode;
      TextView buttonSendVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendVerificationCode == null) {
        break missingId;
      }

      id = R.id.buttonSetOSUConnection;
      TextView buttonSetOSUConnection = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetOSUConnection == null) {
        break missingId;
      }

      // The id here carries an underscore that the local and field names do not.
      id = R.id.buttonSetOSU_LTEConnection;
      TextView buttonSetOSULTEConnection = ViewBindings.findChildViewById(rootView, id);
      if (buttonSetOSULTEConnection == null) {
        break missingId;
      }

      id = R.id.buttonUpdateStatus;
      TextView buttonUpdateStatus = ViewBindings.findChildViewById(rootView, id);
      if (buttonUpdateStatus == null) {
        break missingId;
      }

      id = R.id.buttonsBarrier;
      Barrier buttonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (buttonsBarrier == null) {
        break missingId;
      }

      id = R.id.buttonsFlow;
      Flow buttonsFlow = ViewBindings.findChildViewById(rootView, id);
      if (buttonsFlow == null) {
        break missingId;
      }

      id = R.id.connectedStatus;
      TextView connectedStatus = ViewBindings.findChildViewById(rootView, id);
      if (connectedStatus == null) {
        break missingId;
      }

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
        break missingId;
      }

      id = R.id.inputAreaCode;
      EditText inputAreaCode = ViewBindings.findChildViewById(rootView, id);
      if (inputAreaCode == null) {
        break missingId;
      }

      id = R.id.inputPhoneNumber;
      EditText inputPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (inputPhoneNumber == null) {
        break missingId;
      }

      id = R.id.inputVerificationCode;
      EditText inputVerificationCode = ViewBindings.findChildViewById(rootView, id);
      if (inputVerificationCode == null) {
        break missingId;
      }

      // The root is cast only after all thirteen lookups pass, so missing views are reported
      // before a wrong root type surfaces as ClassCastException.
      return new ItemCustomLteBinding((ConstraintLayout) rootView, availableStatus, buttonConnect,
          buttonSendVerificationCode, buttonSetOSUConnection, buttonSetOSULTEConnection,
          buttonUpdateStatus, buttonsBarrier, buttonsFlow, connectedStatus, infoLabel, inputAreaCode,
          inputPhoneNumber, inputVerificationCode);
    }
    // id is left at the failed lookup's id; getResourceName expands it to the full
    // package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
