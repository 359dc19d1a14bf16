/*
 * Binds the view_telemetry_cell layout, exposing its ConstraintLayout root, an icon image and
 * three OutlinedTextView children named label, metric and value. Each inflate overload builds the
 * tree and passes it to bind. bind looks up the four children by ID in that order and returns a
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * missing ID.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.OutlinedTextView;
import com.dorsalix.icarus.ui_common.R;

public final class ViewTelemetryCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView icon;

  /**
   * label, metric and value are all OutlinedTextView, so the compiler cannot catch one being used
   * in place of another; each field is tied to its own layout ID.
   */
  @NonNull
  public final OutlinedTextView label;

  @NonNull
  public final OutlinedTextView metric;

  @NonNull
  public final OutlinedTextView value;

  private ViewTelemetryCellBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
      @NonNull OutlinedTextView label, @NonNull OutlinedTextView metric,
      @NonNull OutlinedTextView value) {
    this.rootView = rootView;
    this.icon = icon;
    this.label = label;
    this.metric = metric;
    this.value = value;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTelemetryCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTelemetryCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent gives the root LayoutParams that suit it without attaching; addView attaches
    // the root only when attachToParent is true.
    View root = inflater.inflate(R.layout.view_telemetry_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTelemetryCellBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing ID is reported below.
    int id;
    // Lookups stop at the first failure. For example, with icon found but label missing, id is
    // R.id.label at the throw and metric and value are never searched.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.label;
      OutlinedTextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = R.id.metric;
      OutlinedTextView metric = ViewBindings.findChildViewById(rootView, id);
      if (metric == null) {
        break missingId;
      }

      id = R.id.value;
      OutlinedTextView value = ViewBindings.findChildViewById(rootView, id);
      if (value == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; a root that is not a ConstraintLayout throws
      // ClassCastException at this cast.
      return new ViewTelemetryCellBinding((ConstraintLayout) rootView, icon, label, metric, value);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
