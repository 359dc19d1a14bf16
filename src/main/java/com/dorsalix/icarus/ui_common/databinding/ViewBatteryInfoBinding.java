/*
 * Binds the view_battery_info layout, a ConstraintLayout root with six TextViews that form label
 * and value pairs for charge, temperature and voltage. bind is the single place where views are
 * resolved; both inflate overloads build the hierarchy and delegate to it. The private constructor
 * only stores what bind found, so every public field is non-null once an instance exists.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewBatteryInfoBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Labels and values are bound as separate fields. The binding sets no text itself, so callers
   * fill each view.
   */
  @NonNull
  public final TextView chargeLabelView;

  @NonNull
  public final TextView chargeValue;

  @NonNull
  public final TextView tempLabelView;

  @NonNull
  public final TextView temperatureValue;

  @NonNull
  public final TextView voltageLabelView;

  @NonNull
  public final TextView voltageValue;

  private ViewBatteryInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView chargeLabelView, @NonNull TextView chargeValue,
      @NonNull TextView tempLabelView, @NonNull TextView temperatureValue,
      @NonNull TextView voltageLabelView, @NonNull TextView voltageValue) {
    this.rootView = rootView;
    this.chargeLabelView = chargeLabelView;
    this.chargeValue = chargeValue;
    this.tempLabelView = tempLabelView;
    this.temperatureValue = temperatureValue;
    this.voltageLabelView = voltageLabelView;
    this.voltageValue = voltageValue;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same root instance passed to the constructor. Its static type is narrowed to
    // ConstraintLayout, so callers need no cast.
    return rootView;
  }

  @NonNull
  public static ViewBatteryInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewBatteryInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToRoot) {
    // The layout is inflated afresh on each call, so each binding owns its own view tree. Passing
    // attachToRoot true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.view_battery_info, parent, false);
    if (attachToRoot) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewBatteryInfoBinding bind(@NonNull View rootView) {
    // Lookups run in field order, and the first null breaks out of the labeled block with id still
    // naming that view. For example, if tempLabelView is absent, the three views after it are
    // never searched and the message names tempLabelView.
    int id;
    missingId: {
      id = R.id.chargeLabelView;
      TextView chargeLabelView = ViewBindings.findChildViewById(rootView, id);
      if (chargeLabelView == null) {
        break missingId;
      }

      id = R.id.chargeValue;
      TextView chargeValue = ViewBindings.findChildViewById(rootView, id);
      if (chargeValue == null) {
        break missingId;
      }

      id = R.id.tempLabelView;
      TextView tempLabelView = ViewBindings.findChildViewById(rootView, id);
      if (tempLabelView == null) {
        break missingId;
      }

      id = R.id.temperatureValue;
      TextView temperatureValue = ViewBindings.findChildViewById(rootView, id);
      if (temperatureValue == null) {
        break missingId;
      }

      id = R.id.voltageLabelView;
      TextView voltageLabelView = ViewBindings.findChildViewById(rootView, id);
      if (voltageLabelView == null) {
        break missingId;
      }

      id = R.id.voltageValue;
      TextView voltageValue = ViewBindings.findChildViewById(rootView, id);
      if (voltageValue == null) {
        break missingId;
      }

      return new ViewBatteryInfoBinding((ConstraintLayout) rootView, chargeLabelView, chargeValue,
          tempLabelView, temperatureValue, voltageLabelView, voltageValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
