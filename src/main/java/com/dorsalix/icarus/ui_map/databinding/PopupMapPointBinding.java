/*
 * Binds the popup_map_point layout, rooted in a CardView, to typed references for a title, a start
 * button and two barriers. It also holds an icon with a value text for altitude, heading, pitch
 * and speed, plus one coordinate icon with separate latitude and longitude texts. The inflate
 * overloads create the view and pass it to bind, which checks all fifteen child IDs in
 * alphabetical field order. bind returns a fully populated binding or throws with the first
 * missing ID's resource name. Every reference is final, so a binding stays tied to one inflated
 * view.
 */
package com.dorsalix.icarus.ui_map.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_map.R;

public final class PopupMapPointBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView altitude;

  @NonNull
  public final ImageView altitudeIcon;

  @NonNull
  public final ImageView coordinateIcon;

  /**
   * Latitude and longitude are two separate TextViews sharing the single coordinateIcon, so each
   * value is set on its own.
   */
  @NonNull
  public final TextView coordinateLatitude;

  @NonNull
  public final TextView coordinateLongitude;

  /**
   * A Barrier follows the outer edge of the views it references and draws nothing itself.
   */
  @NonNull
  public final Barrier coordinatesBarrier;

  @NonNull
  public final TextView heading;

  @NonNull
  public final ImageView headingIcon;

  @NonNull
  public final TextView pitch;

  @NonNull
  public final ImageView pitchIcon;

  /**
   * Independent of coordinatesBarrier; each barrier tracks only its own referenced views.
   */
  @NonNull
  public final Barrier pointInfoBarrier;

  @NonNull
  public final TextView speed;

  @NonNull
  public final ImageView speedIcon;

  /**
   * The only Button in this binding; no listener is attached here, so any click handling must be
   * set by the code holding the binding.
   */
  @NonNull
  public final Button startPointButton;

  @NonNull
  public final TextView title;

  /**
   * Reachable only from bind, which supplies each argument after its lookup returned non-null.
   */
  private PopupMapPointBinding(@NonNull CardView rootView, @NonNull TextView altitude,
      @NonNull ImageView altitudeIcon, @NonNull ImageView coordinateIcon,
      @NonNull TextView coordinateLatitude, @NonNull TextView coordinateLongitude,
      @NonNull Barrier coordinatesBarrier, @NonNull TextView heading, @NonNull ImageView headingIcon,
      @NonNull TextView pitch, @NonNull ImageView pitchIcon, @NonNull Barrier pointInfoBarrier,
      @NonNull TextView speed, @NonNull ImageView speedIcon, @NonNull Button startPointButton,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.altitude = altitude;
    this.altitudeIcon = altitudeIcon;
    this.coordinateIcon = coordinateIcon;
    this.coordinateLatitude = coordinateLatitude;
    this.coordinateLongitude = coordinateLongitude;
    this.coordinatesBarrier = coordinatesBarrier;
    this.heading = heading;
    this.headingIcon = headingIcon;
    this.pitch = pitch;
    this.pitchIcon = pitchIcon;
    this.pointInfoBarrier = pointInfoBarrier;
    this.speed = speed;
    this.speedIcon = speedIcon;
    this.startPointButton = startPointButton;
    this.title = title;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupMapPointBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupMapPointBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is always false in the inflater call, so the inflated CardView, not the parent,
    // is what gets bound.
    View root = inflater.inflate(R.layout.popup_map_point, parent, false);
    // With attachToParent true, parent must be non-null, as it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupMapPointBinding bind(@NonNull View rootView) {
    // Updated before every lookup, so after a break it identifies the view that was not found.
    int id;
    missingId: {
      id = R.id.altitude;
      // findChildViewById returns null for an absent ID. A view of an unrelated class under this
      // ID would instead fail with a ClassCastException at this assignment.
      TextView altitude = ViewBindings.findChildViewById(rootView, id);
      if (altitude == null) {
        break missingId;
      }

      id = R.id.altitudeIcon;
      ImageView altitudeIcon = ViewBindings.findChildViewById(rootView, id);
      if (altitudeIcon == null) {
        break missingId;
      }

      id = R.id.coordinateIcon;
      ImageView coordinateIcon = ViewBindings.findChildViewById(rootView, id);
      if (coordinateIcon == null) {
        break missingId;
      }

      id = R.id.coordinateLatitude;
      TextView coordinateLatitude = ViewBindings.findChildViewById(rootView, id);
      if (coordinateLatitude == null) {
        break missingId;
      }

      id = R.id.coordinateLongitude;
      TextView coordinateLongitude = ViewBindings.findChildViewById(rootView, id);
      if (coordinateLongitude == null) {
        break missingId;
      }

      id = R.id.coordinatesBarrier;
      Barrier coordinatesBarrier = ViewBindings.findChildViewById(rootView, id);
      if (coordinatesBarrier == null) {
        break missingId;
      }

      id = R.id.heading;
      TextView heading = ViewBindings.findChildViewById(rootView, id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.headingIcon;
      ImageView headingIcon = ViewBindings.findChildViewById(rootView, id);
      if (headingIcon == null) {
        break missingId;
      }

      id = R.id.pitch;
      TextView pitch = ViewBindings.findChildViewById(rootView, id);
      if (pitch == null) {
        break missingId;
      }

      id = R.id.pitchIcon;
      ImageView pitchIcon = ViewBindings.findChildViewById(rootView, id);
      if (pitchIcon == null) {
        break missingId;
      }

      id = R.id.pointInfoBarrier;
      Barrier pointInfoBarrier = ViewBindings.findChildViewById(rootView, id);
      if (pointInfoBarrier == null) {
        break missingId;
      }

      id = R.id.speed;
      TextView speed = ViewBindings.findChildViewById(rootView, id);
      if (speed == null) {
        break missingId;
      }

      id = R.id.speedIcon;
      ImageView speedIcon = ViewBindings.findChildViewById(rootView, id);
      if (speedIcon == null) {
        break missingId;
      }

      id = R.id.startPointButton;
      Button startPointButton = ViewBindings.findChildViewById(rootView, id);
      if (startPointButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The CardView cast happens only after all fifteen lookups succeed, so a wrong root type is
      // detected last.
      return new PopupMapPointBinding((CardView) rootView, altitude, altitudeIcon, coordinateIcon,
          coordinateLatitude, coordinateLongitude, coordinatesBarrier, heading, headingIcon, pitch,
          pitchIcon, pointInfoBarrier, speed, speedIcon, startPointButton, title);
    }
    // id still holds the failed lookup. For example, if altitude through headingIcon exist but
    // pitch does not, the message carries the package:id/pitch name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
