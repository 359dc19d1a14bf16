/*
 * Binds the views of one inflated layout to typed final fields, so callers reach a description
 * text, an icon, a switch and a summary text without looking them up again. Both inflate methods
 * end in bind, and bind can also take a root inflated elsewhere. bind resolves each required child
 * by id in a fixed order and either builds the instance or throws, so an instance never holds a
 * null field.
 */
package dji.v5.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dji.v5.ux.R;

public final class UxsdkWidgetKeepStatusEnableLayoutBinding implements ViewBinding {

    private final ConstraintLayout rootView;

    public final TextView desc;

    public final ImageView rtkKeepStatusIcon;

    public final Switch rtkKeepStatusSwitch;

    public final TextView rtkSummary;

    /**
     * Private, so instances come only from bind, after every view has been checked non-null.
     */
    private UxsdkWidgetKeepStatusEnableLayoutBinding(ConstraintLayout rootView, TextView desc, ImageView rtkKeepStatusIcon, Switch rtkKeepStatusSwitch, TextView rtkSummary) {
        this.rootView = rootView;
        this.desc = desc;
        this.rtkKeepStatusIcon = rtkKeepStatusIcon;
        this.rtkKeepStatusSwitch = rtkKeepStatusSwitch;
        this.rtkSummary = rtkSummary;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static UxsdkWidgetKeepStatusEnableLayoutBinding inflate(LayoutInflater inflater) {
        // With no parent the root gets no layout params from a parent, and nothing is attached.
        return inflate(inflater, null, false);
    }

    public static UxsdkWidgetKeepStatusEnableLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root's layout params are built from it; attaching is
        // done by addView below, so a null parent is allowed only while attachToParent is false.
        View root = inflater.inflate(R.layout.uxsdk_widget_keep_status_enable_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UxsdkWidgetKeepStatusEnableLayoutBinding bind(View rootView) {
        // Any missing view breaks out with its id left in "id" for the error message.
        int id;
        missingId: {
            id = R.id.desc;
            TextView desc = ViewBindings.findChildViewById(rootView, id);
            if (desc == null) {
                break missingId;
            }

            id = R.id.rtk_keep_status_icon;
            ImageView rtkKeepStatusIcon = ViewBindings.findChildViewById(rootView, id);
            if (rtkKeepStatusIcon == null) {
                break missingId;
            }

            id = R.id.rtk_keep_status_switch;
            Switch rtkKeepStatusSwitch = ViewBindings.findChildViewById(rootView, id);
            if (rtkKeepStatusSwitch == null) {
                break missingId;
            }

            id = R.id.rtk_summary;
            TextView rtkSummary = ViewBindings.findChildViewById(rootView, id);
            if (rtkSummary == null) {
                break missingId;
            }

            // rootView must itself be a ConstraintLayout, or this cast throws ClassCastException.
            return new UxsdkWidgetKeepStatusEnableLayoutBinding((ConstraintLayout) rootView, desc,
                    rtkKeepStatusIcon, rtkKeepStatusSwitch, rtkSummary);
        }
        // Ids are checked in order, so the first absent one is reported: with desc present but the
        // icon missing, id holds R.id.rtk_keep_status_icon and the message ends with its resource
        // name in package:type/entry form, ending in id/rtk_keep_status_icon.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
