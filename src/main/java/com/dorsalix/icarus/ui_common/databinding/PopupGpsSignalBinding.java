/*
 * Links the views of the popup_gps_signal layout to typed fields, so callers can show GPS and RTK
 * readings without repeated id lookups. A caller gets an instance either from inflate, which
 * builds the layout and hands its root to bind, or from bind called directly on a view tree that
 * already exists. bind looks up the nineteen child views by id in a fixed order, stops at the
 * first one it cannot find and throws with that id's resource name. Only when every lookup
 * succeeds does it call the private constructor. The root card is stored twice, as rootView and as
 * cardContainer.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Popup with GPS and RTK details.
 */
public final class PopupGpsSignalBinding implements ViewBinding {
  /**
   * Root of the inflated tree; callers reach it only through getRoot.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Same CardView object as rootView: bind casts the root once for this field and again for
   * rootView, so both always refer to one view.
   */
  @NonNull
  public final CardView cardContainer;

  @NonNull
  public final TextView gpsSatelliteCount;

  @NonNull
  public final TextView gpsSatellitesLabel;

  @NonNull
  public final TextView gpsSignalLabel;

  @NonNull
  public final TextView gpsSignalValue;

  @NonNull
  public final TextView gpsTitleText;

  @NonNull
  public final View rtkDivider;

  @NonNull
  public final SwitchCompat rtkEnabledSwitch;

  @NonNull
  public final TextView rtkFixAgeLabel;

  @NonNull
  public final TextView rtkFixAgeValue;

  @NonNull
  public final TextView rtkSatelliteCount;

  @NonNull
  public final TextView rtkSatellitesLabel;

  /**
   * A ConstraintLayout found by id like the text views; bind checks only that a view with this id
   * exists, not what it contains.
   */
  @NonNull
  public final ConstraintLayout rtkSection;

  @NonNull
  public final TextView rtkSignalLabel;

  @NonNull
  public final TextView rtkSignalValue;

  @NonNull
  public final TextView rtkSolutionLabel;

  @NonNull
  public final TextView rtkSolutionValue;

  @NonNull
  public final TextView rtkStatusLabel;

  @NonNull
  public final TextView rtkStatusValue;

  @NonNull
  public final TextView rtkTitleText;

  /**
   * Private, so bind is the only way to get an instance, and bind passes in only views it has
   * already checked for null.
   */
  private PopupGpsSignalBinding(@NonNull CardView rootView, @NonNull CardView cardContainer,
      @NonNull TextView gpsSatelliteCount, @NonNull TextView gpsSatellitesLabel,
      @NonNull TextView gpsSignalLabel, @NonNull TextView gpsSignalValue,
      @NonNull TextView gpsTitleText, @NonNull View rtkDivider,
      @NonNull SwitchCompat rtkEnabledSwitch, @NonNull TextView rtkFixAgeLabel,
      @NonNull TextView rtkFixAgeValue, @NonNull TextView rtkSatelliteCount,
      @NonNull TextView rtkSatellitesLabel, @NonNull ConstraintLayout rtkSection,
      @NonNull TextView rtkSignalLabel, @NonNull TextView rtkSignalValue,
      @NonNull TextView rtkSolutionLabel, @NonNull TextView rtkSolutionValue,
      @NonNull TextView rtkStatusLabel, @NonNull TextView rtkStatusValue,
      @NonNull TextView rtkTitleText) {
    this.rootView = rootView;
    this.cardContainer = cardContainer;
    this.gpsSatelliteCount = gpsSatelliteCount;
    this.gpsSatellitesLabel = gpsSatellitesLabel;
    this.gpsSignalLabel = gpsSignalLabel;
    this.gpsSignalValue = gpsSignalValue;
    this.gpsTitleText = gpsTitleText;
    this.rtkDivider = rtkDivider;
    this.rtkEnabledSwitch = rtkEnabledSwitch;
    this.rtkFixAgeLabel = rtkFixAgeLabel;
    this.rtkFixAgeValue = rtkFixAgeValue;
    this.rtkSatelliteCount = rtkSatelliteCount;
    this.rtkSatellitesLabel = rtkSatellitesLabel;
    this.rtkSection = rtkSection;
    this.rtkSignalLabel = rtkSignalLabel;
    this.rtkSignalValue = rtkSignalValue;
    this.rtkSolutionLabel = rtkSolutionLabel;
    this.rtkSolutionValue = rtkSolutionValue;
    this.rtkStatusLabel = rtkStatusLabel;
    this.rtkStatusValue = rtkStatusValue;
    this.rtkTitleText = rtkTitleText;
  }

  /**
   * Returns the root that was passed to bind, whether or not inflate attached it to a parent.
   */
  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no LayoutParams from this call.
   */
  @NonNull
  public static PopupGpsSignalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupGpsSignalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so the inflater returns the card itself rather than the parent; a
    // non-null parent still supplies LayoutParams for the root, and the explicit addView below
    // does the attaching.
    View root = inflater.inflate(R.layout.popup_gps_signal, parent, false);
    // When attachToParent is true, parent must be non-null, because it is used here without a
    // check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on any tree whose root is a CardView and that contains every required id; a root of
   * another class fails at the first cast with a ClassCastException.
   */
  @NonNull
  public static PopupGpsSignalBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming exactly the view that was
    // not found, and the views after it are never searched. For example, if gpsSignalValue is
    // absent, the first three lookups succeed and the fourth breaks, so the error names
    // gpsSignalValue even if later ids are missing too.
    missingId: {
      CardView cardContainer = (CardView) rootView;

      id = R.id.gpsSatelliteCount;
      // findChildViewById searches the root's children and their descendants, not the root itself,
      // and returns null when no view has the id.
      TextView gpsSatelliteCount = ViewBindings.findChildViewById(rootView, id);
      if (gpsSatelliteCount == null) {
        break missingId;
      }

      id = R.id.gpsSatellitesLabel;
      TextView gpsSatellitesLabel = ViewBindings.findChildViewById(rootView, id);
      if (gpsSatellitesLabel == null) {
        break missingId;
      }

      id = R.id.gpsSignalLabel;
      TextView gpsSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (gpsSignalLabel == null) {
        break missingId;
      }

      id = R.id.gpsSignalValue;
      TextView gpsSignalValue = ViewBindings.findChildViewById(rootView, id);
      if (gpsSignalValue == null) {
        break missingId;
      }

      id = R.id.gpsTitleText;
      TextView gpsTitleText = ViewBindings.findChildViewById(rootView, id);
      if (gpsTitleText == null) {
        break missingId;
      }

      // Declared as a plain View, so a view of any class under this id is accepted.
      id = R.id.rtkDivider;
      View rtkDivider = ViewBindings.findChildViewById(rootView, id);
      if (rtkDivider == null) {
        break missingId;
      }

      id = R.id.rtkEnabledSwitch;
      // The lookup result is cast to SwitchCompat on assignment, so a view of another class under
      // this id throws ClassCastException instead of the missing-view error.
      SwitchCompat rtkEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (rtkEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.rtkFixAgeLabel;
      TextView rtkFixAgeLabel = ViewBindings.findChildViewById(rootView, id);
      if (rtkFixAgeLabel == null) {
        break missingId;
      }

      id = R.id.rtkFixAgeValue;
      TextView rtkFixAgeValue = ViewBindings.findChildViewById(rootView, id);
      if (rtkFixAgeValue == null) {
        break missingId;
      }

      id = R.id.rtkSatelliteCount;
      TextView rtkSatelliteCount = ViewBindings.findChildViewById(rootView, id);
      if (rtkSatelliteCount == null) {
        break missingId;
      }

      id = R.id.rtkSatellitesLabel;
      TextView rtkSatellitesLabel = ViewBindings.findChildViewById(rootView, id);
      if (rtkSatellitesLabel == null) {
        break missingId;
      }

      id = R.id.rtkSection;
      ConstraintLayout rtkSection = ViewBindings.findChildViewById(rootView, id);
      if (rtkSection == null) {
        break missingId;
      }

      id = R.id.rtkSignalLabel;
      TextView rtkSignalLabel = ViewBindings.findChildViewById(rootView, id);
      if (rtkSignalLabel == null) {
        break missingId;
      }

      id = R.id.rtkSignalValue;
      TextView rtkSignalValue = ViewBindings.findChildViewById(rootView, id);
      if (rtkSignalValue == null) {
        break missingId;
      }

      id = R.id.rtkSolutionLabel;
      TextView rtkSolutionLabel = ViewBindings.findChildViewById(rootView, id);
      if (rtkSolutionLabel == null) {
        break missingId;
      }

      id = R.id.rtkSolutionValue;
      TextView rtkSolutionValue = ViewBindings.findChildViewById(rootView, id);
      if (rtkSolutionValue == null) {
        break missingId;
      }

      id = R.id.rtkStatusLabel;
      TextView rtkStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (rtkStatusLabel == null) {
        break missingId;
      }

      id = R.id.rtkStatusValue;
      TextView rtkStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (rtkStatusValue == null) {
        break missingId;
      }

      id = R.id.rtkTitleText;
      TextView rtkTitleText = ViewBindings.findChildViewById(rootView, id);
      if (rtkTitleText == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups returned non-null, which is why every field can be
      // marked NonNull.
      return new PopupGpsSignalBinding((CardView) rootView, cardContainer, gpsSatelliteCount,
          gpsSatellitesLabel, gpsSignalLabel, gpsSignalValue, gpsTitleText, rtkDivider,
          rtkEnabledSwitch, rtkFixAgeLabel, rtkFixAgeValue, rtkSatelliteCount,
          rtkSatellitesLabel, rtkSection, rtkSignalLabel, rtkSignalValue, rtkSolutionLabel,
          rtkSolutionValue, rtkStatusLabel, rtkStatusValue, rtkTitleText);
    }
    // getResourceName turns the int id into its package:type/entry name, so the message is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Nothing is bound or returned on this path; the exception carries the name of the first
    // missing id only.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
