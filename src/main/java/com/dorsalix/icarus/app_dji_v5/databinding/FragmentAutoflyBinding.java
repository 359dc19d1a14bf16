/*
 * Wraps the flight screen layout: either inflate overload inflates fragment_autofly and hands the
 * root to bind, which resolves fifteen required child views by id and stores them as public final
 * fields beside the root drawer layout. A binding is built only when every lookup succeeded, so no
 * field is null; a missing view throws a NullPointerException naming its id instead. Callers reach
 * the video surface, map, panels and Compose hosts through these fields, and the root through
 * getRoot.
 */
package com.dorsalix.icarus.app_dji_v5.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.dorsalix.icarus.app_dji_v5.R;
import com.dorsalix.icarus.ui_common.AutoflyDrawerLayout;
import com.dorsalix.icarus.ui_common.DrawerOpenButton;
import com.dorsalix.icarus.ui_common.RemoteAccessSelector;
import com.dorsalix.icarus.ui_drawer.AutoflyDrawerSliderView;
import com.dorsalix.icarus.ui_map.fullscreen_settings.AutoflyMapFullscreenSettings;
import com.dorsalix.icarus.ui_map.map.AutoflyMap;

/**
 * Holds the views of fragment_autofly: the flight screen, a drawer layout whose main container holds the video, map and controls.
 */
public final class FragmentAutoflyBinding implements ViewBinding {
  /**
   * The inflated root, kept private and returned as an AutoflyDrawerLayout by getRoot.
   */
  @NonNull
  private final AutoflyDrawerLayout rootView;

  @NonNull
  public final AutoflyMap autoflyMap;

  @NonNull
  public final DrawerOpenButton drawerOpenButton;

  @NonNull
  public final FrameLayout flightDisplayWidget;

  @NonNull
  public final ComposeView fpvInteractionWidget;

  /**
   * The only SurfaceView among the fields; the five ComposeView fields host Compose content
   * instead.
   */
  @NonNull
  public final SurfaceView fpvWidget;

  @NonNull
  public final ComposeView lensControlComposeView;

  @NonNull
  public final ConstraintLayout mainContainer;

  @NonNull
  public final AutoflyMapFullscreenSettings mapFullscreenSettings;

  @NonNull
  public final ComposeView missionButtonComposeView;

  @NonNull
  public final RemoteAccessSelector remoteAccessSelector;

  @NonNull
  public final LinearLayout rightPanel;

  @NonNull
  public final AutoflyDrawerSliderView slider;

  @NonNull
  public final LinearLayout topPanel;

  @NonNull
  public final ComposeView visionAssistComposeView;

  @NonNull
  public final ComposeView zoomView;

  /**
   * Private, so instances come only from bind; the argument order matches the field order and
   * bind's lookup order.
   */
  private FragmentAutoflyBinding(@NonNull AutoflyDrawerLayout rootView, @NonNull AutoflyMap autoflyMap, @NonNull DrawerOpenButton drawerOpenButton, @NonNull FrameLayout flightDisplayWidget, @NonNull ComposeView fpvInteractionWidget, @NonNull SurfaceView fpvWidget, @NonNull ComposeView lensControlComposeView, @NonNull ConstraintLayout mainContainer, @NonNull AutoflyMapFullscreenSettings mapFullscreenSettings, @NonNull ComposeView missionButtonComposeView, @NonNull RemoteAccessSelector remoteAccessSelector, @NonNull LinearLayout rightPanel, @NonNull AutoflyDrawerSliderView slider, @NonNull LinearLayout topPanel, @NonNull ComposeView visionAssistComposeView, @NonNull ComposeView zoomView) {
    this.rootView = rootView;
    this.autoflyMap = autoflyMap;
    this.drawerOpenButton = drawerOpenButton;
    this.flightDisplayWidget = flightDisplayWidget;
    this.fpvInteractionWidget = fpvInteractionWidget;
    this.fpvWidget = fpvWidget;
    this.lensControlComposeView = lensControlComposeView;
    this.mainContainer = mainContainer;
    this.mapFullscreenSettings = mapFullscreenSettings;
    this.missionButtonComposeView = missionButtonComposeView;
    this.remoteAccessSelector = remoteAccessSelector;
    this.rightPanel = rightPanel;
    this.slider = slider;
    this.topPanel = topPanel;
    this.visionAssistComposeView = visionAssistComposeView;
    this.zoomView = zoomView;
  }

  @Override
  @NonNull
  public AutoflyDrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAutoflyBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and false, so the root is inflated detached and gets no layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAutoflyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false makes inflate return the layout root rather than the parent, so bind
    // gets the right view; attaching afterwards by hand requires a non-null parent when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_autofly, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAutoflyBinding bind(@NonNull View rootView) {
    // id is declared outside the labeled block so that after a break it still holds the id whose
    // lookup failed, for the message below.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the id names and stop at the first absent one; if
      // slider and zoomView are both missing, only slider is reported.
      id = R.id.autoflyMap;
      AutoflyMap autoflyMap = ViewBindings.findChildViewById(rootView, id);
      if (autoflyMap == null) {
        break missingId;
      }

      id = R.id.drawerOpenButton;
      DrawerOpenButton drawerOpenButton = ViewBindings.findChildViewById(rootView, id);
      if (drawerOpenButton == null) {
        break missingId;
      }

      id = R.id.flightDisplayWidget;
      FrameLayout flightDisplayWidget = ViewBindings.findChildViewById(rootView, id);
      if (flightDisplayWidget == null) {
        break missingId;
      }

      id = R.id.fpvInteractionWidget;
      ComposeView fpvInteractionWidget = ViewBindings.findChildViewById(rootView, id);
      if (fpvInteractionWidget == null) {
        break missingId;
      }

      id = R.id.fpvWidget;
      SurfaceView fpvWidget = ViewBindings.findChildViewById(rootView, id);
      if (fpvWidget == null) {
        break missingId;
      }

      id = R.id.lensControlComposeView;
      ComposeView lensControlComposeView = ViewBindings.findChildViewById(rootView, id);
      if (lensControlComposeView == null) {
        break missingId;
      }

      id = R.id.mainContainer;
      // mainContainer is found by searching the tree under the root, and so are the views inside
      // it; none of the lookups goes through mainContainer.
      ConstraintLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.mapFullscreenSettings;
      AutoflyMapFullscreenSettings mapFullscreenSettings = ViewBindings.findChildViewById(rootView, id);
      if (mapFullscreenSettings == null) {
        break missingId;
      }

      id = R.id.missionButtonComposeView;
      ComposeView missionButtonComposeView = ViewBindings.findChildViewById(rootView, id);
      if (missionButtonComposeView == null) {
        break missingId;
      }

      id = R.id.remoteAccessSelector;
      RemoteAccessSelector remoteAccessSelector = ViewBindings.findChildViewById(rootView, id);
      if (remoteAccessSelector == null) {
        break missingId;
      }

      id = R.id.rightPanel;
      LinearLayout rightPanel = ViewBindings.findChildViewById(rootView, id);
      if (rightPanel == null) {
        break missingId;
      }

      id = R.id.slider;
      AutoflyDrawerSliderView slider = ViewBindings.findChildViewById(rootView, id);
      if (slider == null) {
        break missingId;
      }

      id = R.id.topPanel;
      LinearLayout topPanel = ViewBindings.findChildViewById(rootView, id);
      if (topPanel == null) {
        break missingId;
      }

      id = R.id.visionAssistComposeView;
      ComposeView visionAssistComposeView = ViewBindings.findChildViewById(rootView, id);
      if (visionAssistComposeView == null) {
        break missingId;
      }

      id = R.id.zoomView;
      ComposeView zoomView = ViewBindings.findChildViewById(rootView, id);
      if (zoomView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is another type; it is
      // reached only after all fifteen lookups succeed.
      return new FragmentAutoflyBinding((AutoflyDrawerLayout) rootView, autoflyMap, drawerOpenButton, flightDisplayWidget, fpvInteractionWidget, fpvWidget, lensControlComposeView, mainContainer, mapFullscreenSettings, missionButtonComposeView, remoteAccessSelector, rightPanel, slider, topPanel, visionAssistComposeView, zoomView);
    }
    // getResourceName turns the failed id into a "package:type/name" string, for example ending in
    // "id/zoomView" when only zoomView is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout lacking a required view fails here at bind time, so no binding is ever created with
    // a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
