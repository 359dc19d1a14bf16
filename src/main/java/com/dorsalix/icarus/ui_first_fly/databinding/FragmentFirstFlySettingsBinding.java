/*
 * Holds typed references to the views of the fragment_first_fly_settings layout, so callers read
 * fields instead of looking views up by id. Either inflate overload inflates the layout and hands
 * its root to bind. bind finds each required child in a fixed order and only then calls the
 * private constructor, so an instance exists only when every child was found. The root must be a
 * NestedScrollView, and getRoot returns that same view.
 */
package com.dorsalix.icarus.ui_first_fly.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_first_fly.R;

public final class FragmentFirstFlySettingsBinding implements ViewBinding {
  /**
   * Kept private and reached through getRoot, whose return type narrows the View of ViewBinding to
   * NestedScrollView.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CheckBox autoDeleteOnLandingButton;

  @NonNull
  public final CheckBox autoDownloadOnLandingButton;

  @NonNull
  public final CheckBox autoUploadOnLandingButton;

  @NonNull
  public final Button back;

  @NonNull
  public final ImageView backgroundLogo;

  @NonNull
  public final View backgroundLogoCut;

  @NonNull
  public final TextView devicesHeader;

  @NonNull
  public final View divider2;

  @NonNull
  public final Button goFly;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Barrier topImageBarrier;

  /**
   * Private, so instances come only from bind, which has already rejected every null argument; all
   * fields are final and keep these views for the binding's lifetime.
   */
  private FragmentFirstFlySettingsBinding(@NonNull NestedScrollView rootView,
      @NonNull CheckBox autoDeleteOnLandingButton, @NonNull CheckBox autoDownloadOnLandingButton,
      @NonNull CheckBox autoUploadOnLandingButton, @NonNull Button back,
      @NonNull ImageView backgroundLogo, @NonNull View backgroundLogoCut,
      @NonNull TextView devicesHeader, @NonNull View divider2, @NonNull Button goFly,
      @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull Barrier topImageBarrier) {
    this.rootView = rootView;
    this.autoDeleteOnLandingButton = autoDeleteOnLandingButton;
    this.autoDownloadOnLandingButton = autoDownloadOnLandingButton;
    this.autoUploadOnLandingButton = autoUploadOnLandingButton;
    this.back = back;
    this.backgroundLogo = backgroundLogo;
    this.backgroundLogoCut = backgroundLogoCut;
    this.devicesHeader = devicesHeader;
    this.divider2 = divider2;
    this.goFly = goFly;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.topImageBarrier = topImageBarrier;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFirstFlySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means LayoutInflater creates no layout params for the new root, so layout_
    // attributes on the layout's root element are not applied here.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFirstFlySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, because LayoutInflater returns the
    // parent instead of the new view when it attaches, and bind needs the layout's own root. A
    // non-null parent still supplies the layout params.
    View root = inflater.inflate(R.layout.fragment_first_fly_settings, parent, false);
    // When attachToParent is true, parent must be non-null, since it is dereferenced here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFirstFlySettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step sets id before searching, so a break carries the id that failed. For example, if
    // the three check boxes are found but back is not, id still holds R.id.back and the later
    // lookups never run.
    missingId: {
      id = R.id.autoDeleteOnLandingButton;
      // findChildViewById returns null when no descendant has this id. The result is cast to the
      // declared type, so a view of another class with this id fails with ClassCastException
      // instead.
      CheckBox autoDeleteOnLandingButton = ViewBindings.findChildViewById(rootView, id);
      if (autoDeleteOnLandingButton == null) {
        break missingId;
      }

      id = R.id.autoDownloadOnLandingButton;
      CheckBox autoDownloadOnLandingButton = ViewBindings.findChildViewById(rootView, id);
      if (autoDownloadOnLandingButton == null) {
        break missingId;
      }

      id = R.id.autoUploadOnLandingButton;
      CheckBox autoUploadOnLandingButton = ViewBindings.findChildViewById(rootView, id);
      if (autoUploadOnLandingButton == null) {
        break missingId;
      }

      id = R.id.back;
      Button back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.backgroundLogo;
      ImageView backgroundLogo = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLogo == null) {
        break missingId;
      }

      id = R.id.backgroundLogoCut;
      View backgroundLogoCut = ViewBindings.findChildViewById(rootView, id);
      if (backgroundLogoCut == null) {
        break missingId;
      }

      id = R.id.devicesHeader;
      TextView devicesHeader = ViewBindings.findChildViewById(rootView, id);
      if (devicesHeader == null) {
        break missingId;
      }

      id = R.id.divider2;
      View divider2 = ViewBindings.findChildViewById(rootView, id);
      if (divider2 == null) {
        break missingId;
      }

      id = R.id.goFly;
      Button goFly = ViewBindings.findChildViewById(rootView, id);
      if (goFly == null) {
        break missingId;
      }

      id = R.id.guidelineEnd;
      Guideline guidelineEnd = ViewBindings.findChildViewById(rootView, id);
      if (guidelineEnd == null) {
        break missingId;
      }

      id = R.id.guidelineStart;
      Guideline guidelineStart = ViewBindings.findChildViewById(rootView, id);
      if (guidelineStart == null) {
        break missingId;
      }

      id = R.id.topImageBarrier;
      Barrier topImageBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topImageBarrier == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the cast requires the layout's root to be a
      // NestedScrollView.
      return new FragmentFirstFlySettingsBinding((NestedScrollView) rootView,
          autoDeleteOnLandingButton, autoDownloadOnLandingButton, autoUploadOnLandingButton, back,
          backgroundLogo, backgroundLogoCut, devicesHeader, divider2, goFly, guidelineEnd,
          guidelineStart, topImageBarrier);
    }
    // getResourceName turns the numeric id into its package:type/entry name, so the message names
    // the view, for example ending in id/back.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, keeping its non-null result contract.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
