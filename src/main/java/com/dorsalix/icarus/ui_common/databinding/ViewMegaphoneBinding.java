/*
 * Gives typed access to the views of the R.layout.view_megaphone layout, whose root is a
 * ConstraintLayout. Callers get an instance from inflate, which inflates the layout and passes the
 * new root to bind, or from bind directly on a view tree that is already inflated. bind looks up
 * each required child id in a fixed order and throws a NullPointerException naming the first id it
 * cannot find. Because the constructor is private and only bind calls it, every instance holds all
 * forty-five child views plus the root. The object keeps no state beyond these final references,
 * so callers read and configure the views through the public fields.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

public final class ViewMegaphoneBinding implements ViewBinding {
  /**
   * The top view of the inflated layout, exposed through getRoot; bind casts whatever view it is
   * given to ConstraintLayout, so the layout's root element must be one.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView autoPlayButton;

  @NonNull
  public final ImageView close;

  @NonNull
  public final ConstraintLayout controlPanel;

  /**
   * A ConstraintLayout Barrier is a helper placed at the outer edge of the views it references,
   * and it draws nothing; it is bound like any other view and must still exist for bind to
   * succeed.
   */
  @NonNull
  public final Barrier controlsBarrier;

  @NonNull
  public final TextView currentFileLabel;

  @NonNull
  public final ImageView emptyRecentFilesIcon;

  @NonNull
  public final TextView emptyRecentFilesLabel;

  /**
   * A ConstraintLayout Group changes the visibility of every view it references together, so
   * setting visibility here overrides visibility set on those member views individually.
   */
  @NonNull
  public final Group emptyRecentGroup;

  @NonNull
  public final ConstraintLayout fileUploadControls;

  @NonNull
  public final TextView importFormats;

  @NonNull
  public final TextView modeFileSelectionButton;

  @NonNull
  public final TextView modeRealTimeButton;

  @NonNull
  public final ImageView playModeButton;

  @NonNull
  public final ImageView playStopButton;

  @NonNull
  public final ImageView realTimeButtonBackground;

  /**
   * Another Barrier; moving or hiding the views it references shifts its position.
   */
  @NonNull
  public final Barrier realTimeButtonsBarrier;

  @NonNull
  public final ConstraintLayout realTimeControls;

  @NonNull
  public final TextView realTimeLabel;

  @NonNull
  public final ImageView realTimeRecordButton;

  /**
   * Barrier as well; it is present only so layout constraints can use it, but bind requires it all
   * the same.
   */
  @NonNull
  public final Barrier recentBarrier;

  /**
   * Only the RecyclerView itself is bound; no adapter or layout manager is set here, so the caller
   * must attach both before it shows items.
   */
  @NonNull
  public final RecyclerView recentFilesRecycler;

  /**
   * Group whose visibility governs its referenced views together, like emptyRecentGroup.
   */
  @NonNull
  public final Group recentGroup;

  @NonNull
  public final RecyclerView recentTTsRecycler;

  @NonNull
  public final ImageView recordButton;

  @NonNull
  public final TextView recordButtonLabel;

  @NonNull
  public final LinearLayout recordButtonLayout;

  @NonNull
  public final ImageView renameAcceptButton;

  @NonNull
  public final ImageView renameCancelButton;

  @NonNull
  public final EditText renameInput;

  @NonNull
  public final ConstraintLayout renameLayout;

  @NonNull
  public final ImageView selectFileButton;

  @NonNull
  public final TextView selectFileButtonLabel;

  @NonNull
  public final ConstraintLayout selectFileButtonLayout;

  @NonNull
  public final TextView statusLabel;

  @NonNull
  public final ImageView stopUploadButton;

  /**
   * Barrier; bound but never drawn.
   */
  @NonNull
  public final Barrier topBarrier;

  /**
   * Declared as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View topControlLineSeparator;

  @NonNull
  public final ConstraintLayout ttsControls;

  @NonNull
  public final EditText ttsInput;

  @NonNull
  public final Button ttsSubmitButton;

  @NonNull
  public final TextView uploadLabel;

  @NonNull
  public final ProgressBar uploadProgressBar;

  /**
   * Group; hiding it hides every view it references, such as the progress views, in one call.
   */
  @NonNull
  public final Group uploadProgressGroup;

  @NonNull
  public final ImageView volumeIcon;

  /**
   * SeekBar; its range and listener are not configured here and are left to the caller.
   */
  @NonNull
  public final SeekBar volumeSlider;

  /**
   * Private so that only bind, after every lookup has succeeded, can build an instance; the
   * argument order must match the field order used in the call at the end of bind.
   */
  private ViewMegaphoneBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView autoPlayButton,
      @NonNull ImageView close, @NonNull ConstraintLayout controlPanel,
      @NonNull Barrier controlsBarrier, @NonNull TextView currentFileLabel,
      @NonNull ImageView emptyRecentFilesIcon, @NonNull TextView emptyRecentFilesLabel,
      @NonNull Group emptyRecentGroup, @NonNull ConstraintLayout fileUploadControls,
      @NonNull TextView importFormats, @NonNull TextView modeFileSelectionButton,
      @NonNull TextView modeRealTimeButton, @NonNull ImageView playModeButton,
      @NonNull ImageView playStopButton, @NonNull ImageView realTimeButtonBackground,
      @NonNull Barrier realTimeButtonsBarrier, @NonNull ConstraintLayout realTimeControls,
      @NonNull TextView realTimeLabel, @NonNull ImageView realTimeRecordButton,
      @NonNull Barrier recentBarrier, @NonNull RecyclerView recentFilesRecycler,
      @NonNull Group recentGroup, @NonNull RecyclerView recentTTsRecycler,
      @NonNull ImageView recordButton, @NonNull TextView recordButtonLabel,
      @NonNull LinearLayout recordButtonLayout, @NonNull ImageView renameAcceptButton,
      @NonNull ImageView renameCancelButton, @NonNull EditText renameInput,
      @NonNull ConstraintLayout renameLayout, @NonNull ImageView selectFileButton,
      @NonNull TextView selectFileButtonLabel,
      @NonNull ConstraintLayout selectFileButtonLayout, @NonNull TextView statusLabel,
      @NonNull ImageView stopUploadButton, @NonNull Barrier topBarrier,
      @NonNull View topControlLineSeparator, @NonNull ConstraintLayout ttsControls,
      @NonNull EditText ttsInput, @NonNull Button ttsSubmitButton, @NonNull TextView uploadLabel,
      @NonNull ProgressBar uploadProgressBar, @NonNull Group uploadProgressGroup,
      @NonNull ImageView volumeIcon, @NonNull SeekBar volumeSlider) {
    this.rootView = rootView;
    this.autoPlayButton = autoPlayButton;
    this.close = close;
    this.controlPanel = controlPanel;
    this.controlsBarrier = controlsBarrier;
    this.currentFileLabel = currentFileLabel;
    this.emptyRecentFilesIcon = emptyRecentFilesIcon;
    this.emptyRecentFilesLabel = emptyRecentFilesLabel;
    this.emptyRecentGroup = emptyRecentGroup;
    this.fileUploadControls = fileUploadControls;
    this.importFormats = importFormats;
    this.modeFileSelectionButton = modeFileSelectionButton;
    this.modeRealTimeButton = modeRealTimeButton;
    this.playModeButton = playModeButton;
    this.playStopButton = playStopButton;
    this.realTimeButtonBackground = realTimeButtonBackground;
    this.realTimeButtonsBarrier = realTimeButtonsBarrier;
    this.realTimeControls = realTimeControls;
    this.realTimeLabel = realTimeLabel;
    this.realTimeRecordButton = realTimeRecordButton;
    this.recentBarrier = recentBarrier;
    this.recentFilesRecycler = recentFilesRecycler;
    this.recentGroup = recentGroup;
    this.recentTTsRecycler = recentTTsRecycler;
    this.recordButton = recordButton;
    this.recordButtonLabel = recordButtonLabel;
    this.recordButtonLayout = recordButtonLayout;
    this.renameAcceptButton = renameAcceptButton;
    this.renameCancelButton = renameCancelButton;
    this.renameInput = renameInput;
    this.renameLayout = renameLayout;
    this.selectFileButton = selectFileButton;
    this.selectFileButtonLabel = selectFileButtonLabel;
    this.selectFileButtonLayout = selectFileButtonLayout;
    this.statusLabel = statusLabel;
    this.stopUploadButton = stopUploadButton;
    this.topBarrier = topBarrier;
    this.topControlLineSeparator = topControlLineSeparator;
    this.ttsControls = ttsControls;
    this.ttsInput = ttsInput;
    this.ttsSubmitButton = ttsSubmitButton;
    this.uploadLabel = uploadLabel;
    this.uploadProgressBar = uploadProgressBar;
    this.uploadProgressGroup = uploadProgressGroup;
    this.volumeIcon = volumeIcon;
    this.volumeSlider = volumeSlider;
  }

  /**
   * Returns the same root view that was passed to bind, which is the view to add to a window or
   * parent when attachToParent was false.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut for inflating without a parent: with parent null, the root's layout_ attributes get
   * no LayoutParams from a parent, and the caller must attach the returned root itself.
   */
  @NonNull
  public static ViewMegaphoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since the root is added to it with
   * addView.
   */
  @NonNull
  public static ViewMegaphoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets LayoutInflater build the root's LayoutParams
    // from the parent while still returning the inflated root rather than the parent, which bind
    // needs.
    View root = inflater.inflate(R.layout.view_megaphone, parent, false);
    // Adding the view here instead of through the inflater keeps root pointing at the layout's own
    // top view in both cases.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches below rootView for each required id in declaration order; rootView is not checked
   * against the ids, and any view of a type other than the local's declared type fails with a
   * ClassCastException at the assignment.
   */
  @NonNull
  public static ViewMegaphoneBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block lets each failed lookup jump straight to the error path with break;
    // falling out of the block is impossible when all lookups succeed, because the block ends in a
    // return.
    missingId: {
      // id is assigned before each lookup, so after a break it still holds the id that was not
      // found; for example, if close is absent, id equals R.id.close and the message names that
      // resource.
      id = R.id.autoPlayButton;
      // ViewBindings.findChildViewById returns null when no descendant has the id, and its generic
      // return type lets the result be assigned to ImageView without an explicit cast.
      ImageView autoPlayButton = ViewBindings.findChildViewById(rootView, id);
      // A null here ends the search at the first missing view; later ids are never checked, so
      // only one missing view is reported per failure.
      if (autoPlayButton == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.controlPanel;
      ConstraintLayout controlPanel = ViewBindings.findChildViewById(rootView, id);
      if (controlPanel == null) {
        break missingId;
      }

      id = R.id.controlsBarrier;
      Barrier controlsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (controlsBarrier == null) {
        break missingId;
      }

      id = R.id.currentFileLabel;
      TextView currentFileLabel = ViewBindings.findChildViewById(rootView, id);
      if (currentFileLabel == null) {
        break missingId;
      }

      id = R.id.emptyRecentFilesIcon;
      ImageView emptyRecentFilesIcon = ViewBindings.findChildViewById(rootView, id);
      if (emptyRecentFilesIcon == null) {
        break missingId;
      }

      id = R.id.emptyRecentFilesLabel;
      TextView emptyRecentFilesLabel = ViewBindings.findChildViewById(rootView, id);
      if (emptyRecentFilesLabel == null) {
        break missingId;
      }

      id = R.id.emptyRecentGroup;
      Group emptyRecentGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyRecentGroup == null) {
        break missingId;
      }

      id = R.id.fileUploadControls;
      ConstraintLayout fileUploadControls = ViewBindings.findChildViewById(rootView, id);
      if (fileUploadControls == null) {
        break missingId;
      }

      id = R.id.importFormats;
      TextView importFormats = ViewBindings.findChildViewById(rootView, id);
      if (importFormats == null) {
        break missingId;
      }

      id = R.id.modeFileSelectionButton;
      TextView modeFileSelectionButton = ViewBindings.findChildViewById(rootView, id);
      if (modeFileSelectionButton == null) {
        break missingId;
      }

      id = R.id.modeRealTimeButton;
      TextView modeRealTimeButton = ViewBindings.findChildViewById(rootView, id);
      if (modeRealTimeButton == null) {
        break missingId;
      }

      id = R.id.playModeButton;
      ImageView playModeButton = ViewBindings.findChildViewById(rootView, id);
      if (playModeButton == null) {
        break missingId;
      }

      id = R.id.playStopButton;
      ImageView playStopButton = ViewBindings.findChildViewById(rootView, id);
      if (playStopButton == null) {
        break missingId;
      }

      id = R.id.realTimeButtonBackground;
      ImageView realTimeButtonBackground = ViewBindings.findChildViewById(rootView, id);
      if (realTimeButtonBackground == null) {
        break missingId;
      }

      id = R.id.realTimeButtonsBarrier;
      Barrier realTimeButtonsBarrier = ViewBindings.findChildViewById(rootView, id);
      if (realTimeButtonsBarrier == null) {
        break missingId;
      }

      id = R.id.realTimeControls;
      ConstraintLayout realTimeControls = ViewBindings.findChildViewById(rootView, id);
      if (realTimeControls == null) {
        break missingId;
      }

      id = R.id.realTimeLabel;
      TextView realTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (realTimeLabel == null) {
        break missingId;
      }

      id = R.id.realTimeRecordButton;
      ImageView realTimeRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (realTimeRecordButton == null) {
        break missingId;
      }

      id = R.id.recentBarrier;
      Barrier recentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (recentBarrier == null) {
        break missingId;
      }

      id = R.id.recentFilesRecycler;
      RecyclerView recentFilesRecycler = ViewBindings.findChildViewById(rootView, id);
      if (recentFilesRecycler == null) {
        break missingId;
      }

      id = R.id.recentGroup;
      Group recentGroup = ViewBindings.findChildViewById(rootView, id);
      if (recentGroup == null) {
        break missingId;
      }

      id = R.id.recentTTsRecycler;
      RecyclerView recentTTsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (recentTTsRecycler == null) {
        break missingId;
      }

      id = R.id.recordButton;
      ImageView recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.recordButtonLabel;
      TextView recordButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (recordButtonLabel == null) {
        break missingId;
      }

      id = R.id.recordButtonLayout;
      LinearLayout recordButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (recordButtonLayout == null) {
        break missingId;
      }

      id = R.id.renameAcceptButton;
      ImageView renameAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (renameAcceptButton == null) {
        break missingId;
      }

      id = R.id.renameCancelButton;
      ImageView renameCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (renameCancelButton == null) {
        break missingId;
      }

      id = R.id.renameInput;
      EditText renameInput = ViewBindings.findChildViewById(rootView, id);
      if (renameInput == null) {
        break missingId;
      }

      id = R.id.renameLayout;
      ConstraintLayout renameLayout = ViewBindings.findChildViewById(rootView, id);
      if (renameLayout == null) {
        break missingId;
      }

      id = R.id.selectFileButton;
      ImageView selectFileButton = ViewBindings.findChildViewById(rootView, id);
      if (selectFileButton == null) {
        break missingId;
      }

      id = R.id.selectFileButtonLabel;
      TextView selectFileButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (selectFileButtonLabel == null) {
        break missingId;
      }

      id = R.id.selectFileButtonLayout;
      ConstraintLayout selectFileButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (selectFileButtonLayout == null) {
        break missingId;
      }

      id = R.id.statusLabel;
      TextView statusLabel = ViewBindings.findChildViewById(rootView, id);
      if (statusLabel == null) {
        break missingId;
      }

      id = R.id.stopUploadButton;
      ImageView stopUploadButton = ViewBindings.findChildViewById(rootView, id);
      if (stopUploadButton == null) {
        break missingId;
      }

      id = R.id.topBarrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.topControlLineSeparator;
      View topControlLineSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topControlLineSeparator == null) {
        break missingId;
      }

      id = R.id.ttsControls;
      ConstraintLayout ttsControls = ViewBindings.findChildViewById(rootView, id);
      if (ttsControls == null) {
        break missingId;
      }

      id = R.id.ttsInput;
      EditText ttsInput = ViewBindings.findChildViewById(rootView, id);
      if (ttsInput == null) {
        break missingId;
      }

      id = R.id.ttsSubmitButton;
      Button ttsSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (ttsSubmitButton == null) {
        break missingId;
      }

      id = R.id.uploadLabel;
      TextView uploadLabel = ViewBindings.findChildViewById(rootView, id);
      if (uploadLabel == null) {
        break missingId;
      }

      id = R.id.uploadProgressBar;
      ProgressBar uploadProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressBar == null) {
        break missingId;
      }

      id = R.id.uploadProgressGroup;
      Group uploadProgressGroup = ViewBindings.findChildViewById(rootView, id);
      if (uploadProgressGroup == null) {
        break missingId;
      }

      id = R.id.volumeIcon;
      ImageView volumeIcon = ViewBindings.findChildViewById(rootView, id);
      if (volumeIcon == null) {
        break missingId;
      }

      // Last lookup; reaching the return below proves all forty-five views were found.
      id = R.id.volumeSlider;
      SeekBar volumeSlider = ViewBindings.findChildViewById(rootView, id);
      if (volumeSlider == null) {
        break missingId;
      }

      // The cast of rootView assumes the layout's root is a ConstraintLayout; bind on a view of
      // any other type fails here with a ClassCastException after all lookups succeed.
      return new ViewMegaphoneBinding((ConstraintLayout) rootView, autoPlayButton, close,
          controlPanel, controlsBarrier, currentFileLabel, emptyRecentFilesIcon,
          emptyRecentFilesLabel, emptyRecentGroup, fileUploadControls, importFormats,
          modeFileSelectionButton, modeRealTimeButton, playModeButton, playStopButton,
          realTimeButtonBackground, realTimeButtonsBarrier, realTimeControls, realTimeLabel,
          realTimeRecordButton, recentBarrier, recentFilesRecycler, recentGroup, recentTTsRecycler,
          recordButton, recordButtonLabel, recordButtonLayout, renameAcceptButton,
          renameCancelButton, renameInput, renameLayout, selectFileButton, selectFileButtonLabel,
          selectFileButtonLayout, statusLabel, stopUploadButton, topBarrier, topControlLineSeparator,
          ttsControls, ttsInput, ttsSubmitButton, uploadLabel, uploadProgressBar,
          uploadProgressGroup, volumeIcon, volumeSlider);
    }
    // Only reached through a break; the resource name, in package:type/entry form, makes the
    // message identify which view is absent. The local name missingId is legal next to the label
    // because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException so the failure surfaces at bind time rather than later when a
    // null field would be used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
