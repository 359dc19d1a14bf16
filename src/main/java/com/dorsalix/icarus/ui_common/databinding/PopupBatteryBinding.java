/*
 * Gives typed access to the popup_battery card. The card holds two battery sections, each with a
 * nested battery-info view, plus go-home, land and remaining-flight-time label and threshold
 * pairs, separated by dividers. inflate builds the layout and passes its root to bind, or a caller
 * uses bind on an existing tree. bind resolves each child by id in a fixed order and wraps each of
 * the two nested info views in its own ViewBatteryInfoBinding. It then either returns a complete
 * instance or throws, naming the first missing id.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class PopupBatteryBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * A nested binding rather than a plain view: callers reach the info views through this object,
   * which ViewBatteryInfoBinding.bind builds from the view with id battery1Info.
   */
  @NonNull
  public final ViewBatteryInfoBinding battery1Info;

  @NonNull
  public final ConstraintLayout battery1Section;

  @NonNull
  public final View battery2Divider;

  @NonNull
  public final ViewBatteryInfoBinding battery2Info;

  @NonNull
  public final ConstraintLayout battery2Section;

  /**
   * The same object as rootView; bind assigns it from the root, not from a lookup.
   */
  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final TextView goHomeLabel;

  @NonNull
  public final TextView goHomeThreshold;

  @NonNull
  public final TextView landLabel;

  @NonNull
  public final TextView landThreshold;

  @NonNull
  public final TextView remainingFlightTimeLabel;

  @NonNull
  public final TextView remainingFlightTimeThreshold;

  @NonNull
  public final View thresholdsDivider;

  private PopupBatteryBinding(@NonNull CardView rootView,
      @NonNull ViewBatteryInfoBinding battery1Info, @NonNull ConstraintLayout battery1Section,
      @NonNull View battery2Divider, @NonNull ViewBatteryInfoBinding battery2Info,
      @NonNull ConstraintLayout battery2Section, @NonNull CardView cardContainer,
      @NonNull TextView goHomeLabel, @NonNull TextView goHomeThreshold,
      @NonNull TextView landLabel, @NonNull TextView landThreshold,
      @NonNull TextView remainingFlightTimeLabel,
      @NonNull TextView remainingFlightTimeThreshold, @NonNull View thresholdsDivider) {
    this.rootView = rootView;
    this.battery1Info = battery1Info;
    this.battery1Section = battery1Section;
    this.battery2Divider = battery2Divider;
    this.battery2Info = battery2Info;
    this.battery2Section = battery2Section;
    this.cardContainer = cardContainer;
    this.goHomeLabel = goHomeLabel;
    this.goHomeThreshold = goHomeThreshold;
    this.landLabel = landLabel;
    this.landThreshold = landThreshold;
    this.remainingFlightTimeLabel = remainingFlightTimeLabel;
    this.remainingFlightTimeThreshold = remainingFlightTimeThreshold;
    this.thresholdsDivider = thresholdsDivider;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passing parent lets the inflater derive layout params for the root, while false keeps it
   * detached; addView runs only when attachToParent is true, which then requires a non-null
   * parent.
   */
  @NonNull
  public static PopupBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.popup_battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBatteryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.battery1Info;
      // Looked up as a plain View because it serves only as the root handed to the nested binding
      // and is not stored itself.
      View battery1Info = ViewBindings.findChildViewById(rootView, id);
      if (battery1Info == null) {
        break missingId;
      }
      // The nested bind runs at once, before battery1Section is looked up, so any exception it
      // throws propagates ahead of the checks on this layout's later ids.
      ViewBatteryInfoBinding binding_battery1Info = ViewBatteryInfoBinding.bind(battery1Info);

      id = R.id.battery1Section;
      ConstraintLayout battery1Section = ViewBindings.findChildViewById(rootView, id);
      if (battery1Section == null) {
        break missingId;
      }

      id = R.id.battery2Divider;
      View battery2Divider = ViewBindings.findChildViewById(rootView, id);
      if (battery2Divider == null) {
        break missingId;
      }

      id = R.id.battery2Info;
      View battery2Info = ViewBindings.findChildViewById(rootView, id);
      if (battery2Info == null) {
        break missingId;
      }
      // The second nested binding is built the same way from the view with id battery2Info and is
      // a separate object from the first.
      ViewBatteryInfoBinding binding_battery2Info = ViewBatteryInfoBinding.bind(battery2Info);

      id = R.id.battery2Section;
      ConstraintLayout battery2Section = ViewBindings.findChildViewById(rootView, id);
      if (battery2Section == null) {
        break missingId;
      }

      // The root is cast here, partway through the lookups, so a root that is not a CardView
      // throws ClassCastException only after the ids checked before this point have all been
      // found.
      CardView cardContainer = (CardView) rootView;

      id = R.id.goHomeLabel;
      TextView goHomeLabel = ViewBindings.findChildViewById(rootView, id);
      if (goHomeLabel == null) {
        break missingId;
      }

      id = R.id.goHomeThreshold;
      TextView goHomeThreshold = ViewBindings.findChildViewById(rootView, id);
      if (goHomeThreshold == null) {
        break missingId;
      }

      id = R.id.landLabel;
      TextView landLabel = ViewBindings.findChildViewById(rootView, id);
      if (landLabel == null) {
        break missingId;
      }

      id = R.id.landThreshold;
      TextView landThreshold = ViewBindings.findChildViewById(rootView, id);
      if (landThreshold == null) {
        break missingId;
      }

      id = R.id.remainingFlightTimeLabel;
      TextView remainingFlightTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (remainingFlightTimeLabel == null) {
        break missingId;
      }

      id = R.id.remainingFlightTimeThreshold;
      TextView remainingFlightTimeThreshold = ViewBindings.findChildViewById(rootView, id);
      if (remainingFlightTimeThreshold == null) {
        break missingId;
      }

      id = R.id.thresholdsDivider;
      View thresholdsDivider = ViewBindings.findChildViewById(rootView, id);
      if (thresholdsDivider == null) {
        break missingId;
      }

      // The constructor receives the nested binding objects, not the raw info views found above.
      return new PopupBatteryBinding((CardView) rootView, binding_battery1Info, battery1Section,
          battery2Divider, binding_battery2Info, battery2Section, cardContainer, goHomeLabel,
          goHomeThreshold, landLabel, landThreshold, remainingFlightTimeLabel,
          remainingFlightTimeThreshold, thresholdsDivider);
    }
    // For example, a layout missing landThreshold passes every earlier check and leaves id at
    // R.id.landThreshold, so the message ends in id/landThreshold.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
