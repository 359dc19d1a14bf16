/*
 * Wraps the view_rc_lte_details layout in an object whose public fields point at its thirteen
 * required children. These are three ImageViews, six TextViews, a Switch, a Group, a Barrier and
 * two plain Views. Creation goes through inflate, which builds the tree and calls bind, or through
 * bind alone on a tree that already exists. bind checks the ids in field order and throws on the
 * first one it cannot find, so no field of a returned binding is null.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * ViewBinding implementation for view_rc_lte_details.xml layout
 */
public final class ViewRcLteDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView lteSignalIcon;

  @NonNull
  public final TextView lteSignalLabel;

  /**
   * Typed as the platform android.widget.Switch, so any code that assigns or casts this field must
   * use that class.
   */
  @NonNull
  public final Switch lteSwitch;

  @NonNull
  public final TextView lteSwitchLabel;

  /**
   * A ConstraintLayout Group: setting its visibility applies to every view it references, so one
   * call can show or hide the whole set.
   */
  @NonNull
  public final Group lteViewsGroup;

  @NonNull
  public final TextView lteWarnLabel;

  /**
   * Bound as a plain View, so only View methods are available without a cast; the same holds for
   * signalsBottomDivider.
   */
  @NonNull
  public final View rcSignalDivider;

  @NonNull
  public final ImageView rcSignalIcon;

  @NonNull
  public final TextView rcSignalLabel;

  @NonNull
  public final ImageView rcWifiSignalIcon;

  @NonNull
  public final TextView rcWifiSignalLabel;

  /**
   * A Barrier draws nothing and takes its position from the edges of the views it references.
   */
  @NonNull
  public final Barrier signalsBottomBarrier;

  @NonNull
  public final View signalsBottomDivider;

  private ViewRcLteDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView lteSignalIcon, @NonNull TextView lteSignalLabel, @NonNull Switch lteSwitch,
      @NonNull TextView lteSwitchLabel, @NonNull Group lteViewsGroup,
      @NonNull TextView lteWarnLabel, @NonNull View rcSignalDivider,
      @NonNull ImageView rcSignalIcon, @NonNull TextView rcSignalLabel,
      @NonNull ImageView rcWifiSignalIcon, @NonNull TextView rcWifiSignalLabel,
      @NonNull Barrier signalsBottomBarrier, @NonNull View signalsBottomDivider) {
    this.rootView = rootView;
    this.lteSignalIcon = lteSignalIcon;
    this.lteSignalLabel = lteSignalLabel;
    this.lteSwitch = lteSwitch;
    this.lteSwitchLabel = lteSwitchLabel;
    this.lteViewsGroup = lteViewsGroup;
    this.lteWarnLabel = lteWarnLabel;
    this.rcSignalDivider = rcSignalDivider;
    this.rcSignalIcon = rcSignalIcon;
    this.rcSignalLabel = rcSignalLabel;
    this.rcWifiSignalIcon = rcWifiSignalIcon;
    this.rcWifiSignalLabel = rcWifiSignalLabel;
    this.signalsBottomBarrier = signalsBottomBarrier;
    this.signalsBottomDivider = signalsBottomDivider;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewRcLteDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewRcLteDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate with attachToRoot false returns the layout root itself, which bind needs; parent
    // only supplies layout params, and when attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.view_rc_lte_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewRcLteDetailsBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id on the first missing view in field
    // order; for example, a layout lacking lteWarnLabel and signalsBottomBarrier fails on
    // lteWarnLabel, and no lookup after it runs.
    missingId: {
      id = R.id.lteSignalIcon;
      ImageView lteSignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (lteSignalIcon == null) {
        break missingId;
      }

      id = R.id.lteSignalLabel;
      TextView lteSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (lteSignalLabel == null) {
        break missingId;
      }

      id = R.id.lteSwitch;
      Switch lteSwitch = ViewBindings.findChildViewById(rootView, id);
      if (lteSwitch == null) {
        break missingId;
      }

      id = R.id.lteSwitchLabel;
      TextView lteSwitchLabel = ViewBindings.findChildViewById(rootView, id);
      if (lteSwitchLabel == null) {
        break missingId;
      }

      id = R.id.lteViewsGroup;
      Group lteViewsGroup = ViewBindings.findChildViewById(rootView, id);
      if (lteViewsGroup == null) {
        break missingId;
      }

      id = R.id.lteWarnLabel;
      TextView lteWarnLabel = ViewBindings.findChildViewById(rootView, id);
      if (lteWarnLabel == null) {
        break missingId;
      }

      id = R.id.rcSignalDivider;
      View rcSignalDivider = ViewBindings.findChildViewById(rootView, id);
      if (rcSignalDivider == null) {
        break missingId;
      }

      id = R.id.rcSignalIcon;
      ImageView rcSignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (rcSignalIcon == null) {
        break missingId;
      }

      id = R.id.rcSignalLabel;
      TextView rcSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (rcSignalLabel == null) {
        break missingId;
      }

      id = R.id.rcWifiSignalIcon;
      ImageView rcWifiSignalIcon = ViewBindings.findChildViewById(rootView, id);
      if (rcWifiSignalIcon == null) {
        break missingId;
      }

      id = R.id.rcWifiSignalLabel;
      TextView rcWifiSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (rcWifiSignalLabel == null) {
        break missingId;
      }

      id = R.id.signalsBottomBarrier;
      Barrier signalsBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (signalsBottomBarrier == null) {
        break missingId;
      }

      id = R.id.signalsBottomDivider;
      View signalsBottomDivider = ViewBindings.findChildViewById(rootView, id);
      if (signalsBottomDivider == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned views; the cast to ConstraintLayout throws
      // ClassCastException if the root is another type.
      return new ViewRcLteDetailsBinding((ConstraintLayout) rootView, lteSignalIcon, lteSignalLabel,
          lteSwitch, lteSwitchLabel, lteViewsGroup, lteWarnLabel, rcSignalDivider, rcSignalIcon,
          rcSignalLabel, rcWifiSignalIcon, rcWifiSignalLabel, signalsBottomBarrier,
          signalsBottomDivider);
    }
    // Converts the failing int id to its package:id/name string and throws NullPointerException
    // with it, so no partly filled binding is ever returned.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
