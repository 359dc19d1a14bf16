/*
 * Binds the fragment_media_preview layout's thirteen child views to typed, non-null fields for a
 * screen that shows an image, a video surface with playback controls, navigation buttons and a
 * carousel. A caller either inflates the layout through one of the two inflate methods, or passes
 * an existing root to bind. bind checks each child id in declaration order and stops at the first
 * one it cannot find. After a successful bind, every field refers to a live view inside the same
 * ConstraintLayout root, which getRoot returns.
 */
package com.dorsalix.icarus.ui_media.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_media.R;

import io.getstream.photoview.PhotoView;

public final class FragmentMediaPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A RecyclerView, so it shows nothing until the caller gives it an adapter and a layout manager.
   */
  @NonNull
  public final RecyclerView carousel;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView deleteButton;

  @NonNull
  public final TextView fileName;

  /**
   * A LinearLayout rather than a Button, so it acts as a tappable container only if a click
   * listener is set on it.
   */
  @NonNull
  public final LinearLayout nextButton;

  @NonNull
  public final ImageView playIcon;

  @NonNull
  public final LinearLayout prevButton;

  /**
   * A PhotoView from the io.getstream.photoview library. The lookup must find that exact class or
   * a subclass of it.
   */
  @NonNull
  public final PhotoView previewImage;

  /**
   * The LinearLayout holding the video widgets. Changing its visibility hides or shows its
   * children together.
   */
  @NonNull
  public final LinearLayout videoControls;

  @NonNull
  public final TextView videoCurrentTime;

  @NonNull
  public final TextView videoDuration;

  /**
   * A standard SeekBar. Its range and progress are set by the caller, and nothing in the binding
   * configures them.
   */
  @NonNull
  public final SeekBar videoSeekBar;

  /**
   * A SurfaceView, whose drawing surface is created asynchronously after the view is attached, not
   * when the binding is built.
   */
  @NonNull
  public final SurfaceView videoSurface;

  private FragmentMediaPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView carousel, @NonNull ImageView closeButton,
      @NonNull ImageView deleteButton, @NonNull TextView fileName, @NonNull LinearLayout nextButton,
      @NonNull ImageView playIcon, @NonNull LinearLayout prevButton,
      @NonNull PhotoView previewImage, @NonNull LinearLayout videoControls,
      @NonNull TextView videoCurrentTime, @NonNull TextView videoDuration,
      @NonNull SeekBar videoSeekBar, @NonNull SurfaceView videoSurface) {
    this.rootView = rootView;
    this.carousel = carousel;
    this.closeButton = closeButton;
    this.deleteButton = deleteButton;
    this.fileName = fileName;
    this.nextButton = nextButton;
    this.playIcon = playIcon;
    this.prevButton = prevButton;
    this.previewImage = previewImage;
    this.videoControls = videoControls;
    this.videoCurrentTime = videoCurrentTime;
    this.videoDuration = videoDuration;
    this.videoSeekBar = videoSeekBar;
    this.videoSurface = videoSurface;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMediaPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, for callers that add the root themselves.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMediaPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. A non-null parent only supplies layout params until the
    // attachToParent branch adds the view, and that branch fails if parent is null.
    View root = inflater.inflate(R.layout.fragment_media_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMediaPreviewBinding bind(@NonNull View rootView) {
    // On the first missing view, leave the block with its id and report it.
    int id;
    // Thirteen lookups run in the order the fields are declared, from carousel to videoSurface.
    // The first null leaves the block with id set to that view's id.
    missingId: {
      id = R.id.carousel;
      RecyclerView carousel = ViewBindings.findChildViewById(rootView, id);
      if (carousel == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      ImageView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.nextButton;
      LinearLayout nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.playIcon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.prevButton;
      LinearLayout prevButton = ViewBindings.findChildViewById(rootView, id);
      if (prevButton == null) {
        break missingId;
      }

      id = R.id.previewImage;
      // The generic result is cast to PhotoView at this assignment, so a plain ImageView with this
      // id fails here with a ClassCastException, not with the missing-view exception.
      PhotoView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.videoControls;
      LinearLayout videoControls = ViewBindings.findChildViewById(rootView, id);
      if (videoControls == null) {
        break missingId;
      }

      id = R.id.videoCurrentTime;
      TextView videoCurrentTime = ViewBindings.findChildViewById(rootView, id);
      if (videoCurrentTime == null) {
        break missingId;
      }

      id = R.id.videoDuration;
      TextView videoDuration = ViewBindings.findChildViewById(rootView, id);
      if (videoDuration == null) {
        break missingId;
      }

      id = R.id.videoSeekBar;
      SeekBar videoSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (videoSeekBar == null) {
        break missingId;
      }

      id = R.id.videoSurface;
      SurfaceView videoSurface = ViewBindings.findChildViewById(rootView, id);
      if (videoSurface == null) {
        break missingId;
      }

      // Reached only after all thirteen views were found. The root must be a ConstraintLayout, or
      // the cast throws.
      return new FragmentMediaPreviewBinding((ConstraintLayout) rootView, carousel, closeButton,
          deleteButton, fileName, nextButton, playIcon, prevButton, previewImage, videoControls,
          videoCurrentTime, videoDuration, videoSeekBar, videoSurface);
    }
    // The exception reports the resource name of the first missing id. For example, if the layout
    // lacks both videoDuration and videoSurface, the message names videoDuration, because it is
    // checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
