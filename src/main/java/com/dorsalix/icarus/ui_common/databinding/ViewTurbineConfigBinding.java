/*
 * Binds the view_turbine_config layout, which holds six text views, bladeA, bladeB, bladeC,
 * sideLE, sidePS and sideSS, under a ConstraintLayout root. inflate builds the tree and passes it
 * to bind, which looks the six ids up in that order and throws on the first one absent. A returned
 * binding therefore holds all six, so callers can set text or state on each without null checks.
 */
package com.dorsalix.icarus.ui_common.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_common.R;

/**
 * Holds the views of view_turbine_config.
 */
public final class ViewTurbineConfigBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * All six fields are TextView, so each id must belong to a TextView or subclass in the layout
   * for bind to succeed.
   */
  @NonNull
  public final TextView bladeA;

  @NonNull
  public final TextView bladeB;

  @NonNull
  public final TextView bladeC;

  @NonNull
  public final TextView sideLE;

  @NonNull
  public final TextView sidePS;

  @NonNull
  public final TextView sideSS;

  private ViewTurbineConfigBinding(@NonNull ConstraintLayout rootView, @NonNull TextView bladeA, @NonNull TextView bladeB, @NonNull TextView bladeC, @NonNull TextView sideLE, @NonNull TextView sidePS, @NonNull TextView sideSS) {
    this.rootView = rootView;
    this.bladeA = bladeA;
    this.bladeB = bladeB;
    this.bladeC = bladeC;
    this.sideLE = sideLE;
    this.sidePS = sidePS;
    this.sideSS = sideSS;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTurbineConfigBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTurbineConfigBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, and attachToRoot false means the layout root is returned
    // for bind. Attaching is left to the branch below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_turbine_config, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTurbineConfigBinding bind(@NonNull View rootView) {
    int id;
    // id is reset before each lookup. If bladeA to bladeC exist but sideLE does not, the fourth
    // check breaks with id at R.id.sideLE, so sidePS and sideSS are never checked and the message
    // names sideLE.
    missingId: {
      id = R.id.bladeA;
      TextView bladeA = ViewBindings.findChildViewById(rootView, id);
      if (bladeA == null) {
        break missingId;
      }

      id = R.id.bladeB;
      TextView bladeB = ViewBindings.findChildViewById(rootView, id);
      if (bladeB == null) {
        break missingId;
      }

      id = R.id.bladeC;
      TextView bladeC = ViewBindings.findChildViewById(rootView, id);
      if (bladeC == null) {
        break missingId;
      }

      id = R.id.sideLE;
      TextView sideLE = ViewBindings.findChildViewById(rootView, id);
      if (sideLE == null) {
        break missingId;
      }

      id = R.id.sidePS;
      TextView sidePS = ViewBindings.findChildViewById(rootView, id);
      if (sidePS == null) {
        break missingId;
      }

      id = R.id.sideSS;
      TextView sideSS = ViewBindings.findChildViewById(rootView, id);
      if (sideSS == null) {
        break missingId;
      }

      return new ViewTurbineConfigBinding((ConstraintLayout) rootView, bladeA, bladeB, bladeC, sideLE, sidePS, sideSS);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
