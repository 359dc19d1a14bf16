/*
 * Binds the bottom-sheet web view layout to typed fields. inflate builds the view tree from
 * R.layout.fragment_bottom_sheet_web_view and hands it to bind. bind looks up all seven required
 * children by id and builds the binding only when every one is present. Callers then use getRoot
 * as the content view and reach the toolbar controls, title, separator and WebView through public
 * final fields, which are set once in the private constructor.
 */
package com.dorsalix.icarus.core_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.core_common.R;

/**
 * Instances come only from bind, so each field refers to a view that was actually found and none
 * is null.
 */
public final class FragmentBottomSheetWebViewBinding implements ViewBinding {
  /**
   * bind casts the given root to ConstraintLayout, so a layout whose top view is another type
   * fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backButton;

  @NonNull
  public final ImageView closeButton;

  @NonNull
  public final ImageView openBrowserButton;

  @NonNull
  public final TextView title;

  @NonNull
  public final Barrier toolbarBarrier;

  @NonNull
  public final View topSeparator;

  @NonNull
  public final WebView webView;

  private FragmentBottomSheetWebViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backButton, @NonNull ImageView closeButton,
      @NonNull ImageView openBrowserButton, @NonNull TextView title,
      @NonNull Barrier toolbarBarrier, @NonNull View topSeparator, @NonNull WebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.closeButton = closeButton;
    this.openBrowserButton = openBrowserButton;
    this.title = title;
    this.toolbarBarrier = toolbarBarrier;
    this.topSeparator = topSeparator;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentBottomSheetWebViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentBottomSheetWebViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so LayoutInflater can build matching layout params; attachToRoot stays
    // false so the result is the layout root, not the parent. When attachToParent is true, parent
    // must be non-null or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.fragment_bottom_sheet_web_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentBottomSheetWebViewBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.backButton;
      ImageView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.closeButton;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.openBrowserButton;
      ImageView openBrowserButton = ViewBindings.findChildViewById(rootView, id);
      if (openBrowserButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.toolbarBarrier;
      Barrier toolbarBarrier = ViewBindings.findChildViewById(rootView, id);
      if (toolbarBarrier == null) {
        break missingId;
      }

      id = R.id.topSeparator;
      View topSeparator = ViewBindings.findChildViewById(rootView, id);
      if (topSeparator == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      return new FragmentBottomSheetWebViewBinding((ConstraintLayout) rootView, backButton,
          closeButton, openBrowserButton, title, toolbarBarrier, topSeparator, webView);
    }
    // Example: if backButton and closeButton are present but openBrowserButton is absent, id still
    // holds R.id.openBrowserButton here. Only that name is reported, and the later ids are never
    // checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
