/*
 * Gives typed access to the views of the item_custom_buttons_mapping layout under a
 * ConstraintLayout root: a RecyclerView, fourteen Chips, a Button, info texts and images, and
 * Flow, Barrier, Guideline and Space helpers. Both inflate overloads inflate the layout and hand
 * the root to bind, and bind can also wrap a root inflated elsewhere. bind fetches all 27 children
 * by id in a fixed order and throws on the first one that is absent. Otherwise it passes them,
 * with the root, to the private constructor, which only stores them.
 */
package com.dorsalix.icarus.ui_drawer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.chip.Chip;
import com.dorsalix.icarus.ui_drawer.R;

public final class ItemCustomButtonsMappingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This class sets nothing on the RecyclerView, such as an adapter; whatever code uses the
   * binding has to configure it.
   */
  @NonNull
  public final RecyclerView actionsList;

  /**
   * Flow and Barrier are ConstraintLayout helper views, but bind requires them by id exactly like
   * the visible widgets, so removing either from the layout makes binding fail.
   */
  @NonNull
  public final Flow buttonsChipsFlow;

  @NonNull
  public final Chip c1Chip;

  @NonNull
  public final Chip c2Chip;

  @NonNull
  public final Chip c3Chip;

  @NonNull
  public final Chip fiveDClickChip;

  @NonNull
  public final Chip fiveDDownChip;

  @NonNull
  public final Barrier fiveDInfoBarrier;

  @NonNull
  public final TextView fiveDInfoDescription;

  @NonNull
  public final TextView fiveDInfoLabel;

  @NonNull
  public final ImageView fiveDInfoLeftImage;

  @NonNull
  public final ImageView fiveDInfoRightImage;

  /**
   * Declared as a plain View, so the layout may use any view class for this id, and callers get
   * only View methods without a cast.
   */
  @NonNull
  public final View fiveDInfoSeparator;

  @NonNull
  public final Chip fiveDLeftChip;

  @NonNull
  public final Chip fiveDRightChip;

  @NonNull
  public final Chip fiveDUpChip;

  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final Chip l1Chip;

  @NonNull
  public final Chip l2Chip;

  @NonNull
  public final Chip l3Chip;

  @NonNull
  public final Button openSettingsButton;

  @NonNull
  public final Chip r1Chip;

  @NonNull
  public final Chip r2Chip;

  @NonNull
  public final Chip r3Chip;

  /**
   * The two Space views draw nothing but are still required children; bind throws if either id is
   * absent.
   */
  @NonNull
  public final Space spaceAfterFiveDInfo;

  @NonNull
  public final Space spaceAfterFiveDSeparator;

  /**
   * Private, so instances come only from bind, which guarantees every field is non-null.
   */
  private ItemCustomButtonsMappingBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView actionsList, @NonNull Flow buttonsChipsFlow, @NonNull Chip c1Chip,
      @NonNull Chip c2Chip, @NonNull Chip c3Chip, @NonNull Chip fiveDClickChip,
      @NonNull Chip fiveDDownChip, @NonNull Barrier fiveDInfoBarrier,
      @NonNull TextView fiveDInfoDescription, @NonNull TextView fiveDInfoLabel,
      @NonNull ImageView fiveDInfoLeftImage, @NonNull ImageView fiveDInfoRightImage,
      @NonNull View fiveDInfoSeparator, @NonNull Chip fiveDLeftChip, @NonNull Chip fiveDRightChip,
      @NonNull Chip fiveDUpChip, @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
      @NonNull Chip l1Chip, @NonNull Chip l2Chip, @NonNull Chip l3Chip,
      @NonNull Button openSettingsButton, @NonNull Chip r1Chip, @NonNull Chip r2Chip,
      @NonNull Chip r3Chip, @NonNull Space spaceAfterFiveDInfo,
      @NonNull Space spaceAfterFiveDSeparator) {
    this.rootView = rootView;
    this.actionsList = actionsList;
    this.buttonsChipsFlow = buttonsChipsFlow;
    this.c1Chip = c1Chip;
    this.c2Chip = c2Chip;
    this.c3Chip = c3Chip;
    this.fiveDClickChip = fiveDClickChip;
    this.fiveDDownChip = fiveDDownChip;
    this.fiveDInfoBarrier = fiveDInfoBarrier;
    this.fiveDInfoDescription = fiveDInfoDescription;
    this.fiveDInfoLabel = fiveDInfoLabel;
    this.fiveDInfoLeftImage = fiveDInfoLeftImage;
    this.fiveDInfoRightImage = fiveDInfoRightImage;
    this.fiveDInfoSeparator = fiveDInfoSeparator;
    this.fiveDLeftChip = fiveDLeftChip;
    this.fiveDRightChip = fiveDRightChip;
    this.fiveDUpChip = fiveDUpChip;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.l1Chip = l1Chip;
    this.l2Chip = l2Chip;
    this.l3Chip = l3Chip;
    this.openSettingsButton = openSettingsButton;
    this.r1Chip = r1Chip;
    this.r2Chip = r2Chip;
    this.r3Chip = r3Chip;
    this.spaceAfterFiveDInfo = spaceAfterFiveDInfo;
    this.spaceAfterFiveDSeparator = spaceAfterFiveDSeparator;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCustomButtonsMappingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument overload with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCustomButtonsMappingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the parent only supplies layout params here. Attachment
    // happens below, and a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_custom_buttons_mapping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCustomButtonsMappingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then holds the missing view's id.
    int id;
    // The block is left early only through break. The return inside is the sole success exit, so
    // reaching the code after the block always means a lookup failed.
    missingId: {
      // Lookups run in alphabetical order of the field names. For example, if l2Chip and r1Chip
      // are both absent, id still holds l2Chip's id at the break, and only that one is reported.
      id = R.id.actionsList;
      RecyclerView actionsList = ViewBindings.findChildViewById(rootView, id);
      if (actionsList == null) {
        break missingId;
      }

      id = R.id.buttonsChipsFlow;
      Flow buttonsChipsFlow = ViewBindings.findChildViewById(rootView, id);
      if (buttonsChipsFlow == null) {
        break missingId;
      }

      id = R.id.c1Chip;
      Chip c1Chip = ViewBindings.findChildViewById(rootView, id);
      if (c1Chip == null) {
        break missingId;
      }

      id = R.id.c2Chip;
      Chip c2Chip = ViewBindings.findChildViewById(rootView, id);
      if (c2Chip == null) {
        break missingId;
      }

      id = R.id.c3Chip;
      Chip c3Chip = ViewBindings.findChildViewById(rootView, id);
      if (c3Chip == null) {
        break missingId;
      }

      id = R.id.fiveDClickChip;
      Chip fiveDClickChip = ViewBindings.findChildViewById(rootView, id);
      if (fiveDClickChip == null) {
        break missingId;
      }

      id = R.id.fiveDDownChip;
      Chip fiveDDownChip = ViewBindings.findChildViewById(rootView, id);
      if (fiveDDownChip == null) {
        break missingId;
      }

      // findChildViewById is generic, so each result is assigned to the declared type without a
      // cast. A view with this id but of another class fails when it is assigned, not with the
      // missing-view error.
      id = R.id.fiveDInfoBarrier;
      Barrier fiveDInfoBarrier = ViewBindings.findChildViewById(rootView, id);
      if (fiveDInfoBarrier == null) {
        break missingId;
      }

      id = R.id.fiveDInfoDescription;
      TextView fiveDInfoDescription = ViewBindings.findChildViewById(rootView, id);
      if (fiveDInfoDescription == null) {
        break missingId;
      }

      id = R.id.fiveDInfoLabel;
      TextView fiveDInfoLabel = ViewBindings.findChildViewById(rootView, id);
      if (fiveDInfoLabel == null) {
        break missingId;
      }

      id = R.id.fiveDInfoLeftImage;
      ImageView fiveDInfoLeftImage = ViewBindings.findChildViewById(rootView, id);
      if (fiveDInfoLeftImage == null) {
        break missingId;
      }

      id = R.id.fiveDInfoRightImage;
      ImageView fiveDInfoRightImage = ViewBindings.findChildViewById(rootView, id);
      if (fiveDInfoRightImage == null) {
        break missingId;
      }

      id = R.id.fiveDInfoSeparator;
      View fiveDInfoSeparator = ViewBindings.findChildViewById(rootView, id);
      if (fiveDInfoSeparator == null) {
        break missingId;
      }

      id = R.id.fiveDLeftChip;
      Chip fiveDLeftChip = ViewBindings.findChildViewById(rootView, id);
      if (fiveDLeftChip == null) {
        break missingId;
      }

      id = R.id.fiveDRightChip;
      Chip fiveDRightChip = ViewBindings.findChildViewById(rootView, id);
      if (fiveDRightChip == null) {
        break missingId;
      }

      id = R.id.fiveDUpChip;
      Chip fiveDUpChip = ViewBindings.findChildViewById(rootView, id);
      if (fiveDUpChip == null) {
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

      id = R.id.l1Chip;
      Chip l1Chip = ViewBindings.findChildViewById(rootView, id);
      if (l1Chip == null) {
        break missingId;
      }

      id = R.id.l2Chip;
      Chip l2Chip = ViewBindings.findChildViewById(rootView, id);
      if (l2Chip == null) {
        break missingId;
      }

      id = R.id.l3Chip;
      Chip l3Chip = ViewBindings.findChildViewById(rootView, id);
      if (l3Chip == null) {
        break missingId;
      }

      id = R.id.openSettingsButton;
      Button openSettingsButton = ViewBindings.findChildViewById(rootView, id);
      if (openSettingsButton == null) {
        break missingId;
      }

      id = R.id.r1Chip;
      Chip r1Chip = ViewBindings.findChildViewById(rootView, id);
      if (r1Chip == null) {
        break missingId;
      }

      id = R.id.r2Chip;
      Chip r2Chip = ViewBindings.findChildViewById(rootView, id);
      if (r2Chip == null) {
        break missingId;
      }

      id = R.id.r3Chip;
      Chip r3Chip = ViewBindings.findChildViewById(rootView, id);
      if (r3Chip == null) {
        break missingId;
      }

      id = R.id.spaceAfterFiveDInfo;
      Space spaceAfterFiveDInfo = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterFiveDInfo == null) {
        break missingId;
      }

      id = R.id.spaceAfterFiveDSeparator;
      Space spaceAfterFiveDSeparator = ViewBindings.findChildViewById(rootView, id);
      if (spaceAfterFiveDSeparator == null) {
        break missingId;
      }

      // Arguments are positional and must follow the constructor's parameter order. Several
      // neighbouring parameters share the Chip type, so swapping two of them would still compile
      // and bind the wrong chips to the fields.
      return new ItemCustomButtonsMappingBinding((ConstraintLayout) rootView, actionsList,
          buttonsChipsFlow, c1Chip, c2Chip, c3Chip, fiveDClickChip, fiveDDownChip, fiveDInfoBarrier,
          fiveDInfoDescription, fiveDInfoLabel, fiveDInfoLeftImage, fiveDInfoRightImage,
          fiveDInfoSeparator, fiveDLeftChip, fiveDRightChip, fiveDUpChip, guidelineEnd,
          guidelineStart, l1Chip, l2Chip, l3Chip, openSettingsButton, r1Chip, r2Chip, r3Chip,
          spaceAfterFiveDInfo, spaceAfterFiveDSeparator);
    }
    // The message carries the resource name, ending in "id/" plus the entry name, for example
    // "id/r3Chip", which is easier to match to the layout than the raw id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
