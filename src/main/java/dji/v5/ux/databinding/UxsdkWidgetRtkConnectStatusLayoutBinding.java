/*
 * Holds typed references to the root and ten child views of an RTK connect status layout: a retry
 * button, two constraint-layout groups, a barrier, an icon, a list and four texts. Both inflate
 * methods inflate the layout without attaching it, optionally add it to the parent, then hand the
 * root to bind, which can also be called on a root inflated elsewhere. bind looks up each child id
 * in a fixed order and either returns a binding whose fields are all non-null or throws, naming
 * the first id it could not find. Fields are final and set once, so views swapped into the tree
 * later are not picked up.
 */
package dji.v5.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dji.v5.ux.R;

public final class UxsdkWidgetRtkConnectStatusLayoutBinding implements ViewBinding {

    /**
     * Kept private and exposed through getRoot, the view callers add to a screen.
     */
    private final ConstraintLayout rootView;

    public final Button btRtkSignalSearchAgain;

    public final ConstraintLayout clRtkHasFound;

    public final ConstraintLayout clRtkNotFound;

    /**
     * A Barrier draws nothing, but it is bound like the others, so removing it from the layout
     * makes bind throw.
     */
    public final Barrier contentBarrier;

    public final ImageView ivRtkSignalSearchIv;

    public final RecyclerView rlRtkSignalSearchingList;

    public final TextView rtkSignalProblemChecked;

    public final TextView tvRtkSignalProblemCheckedReason;

    public final TextView tvRtkSignalSearching;

    public final TextView tvRtkSignalSelectedTitle;

    /**
     * Only bind calls this, so every argument has already been checked non-null.
     */
    private UxsdkWidgetRtkConnectStatusLayoutBinding(ConstraintLayout rootView, Button btRtkSignalSearchAgain, ConstraintLayout clRtkHasFound, ConstraintLayout clRtkNotFound, Barrier contentBarrier, ImageView ivRtkSignalSearchIv, RecyclerView rlRtkSignalSearchingList, TextView rtkSignalProblemChecked, TextView tvRtkSignalProblemCheckedReason, TextView tvRtkSignalSearching, TextView tvRtkSignalSelectedTitle) {
        this.rootView = rootView;
        this.btRtkSignalSearchAgain = btRtkSignalSearchAgain;
        this.clRtkHasFound = clRtkHasFound;
        this.clRtkNotFound = clRtkNotFound;
        this.contentBarrier = contentBarrier;
        this.ivRtkSignalSearchIv = ivRtkSignalSearchIv;
        this.rlRtkSignalSearchingList = rlRtkSignalSearchingList;
        this.rtkSignalProblemChecked = rtkSignalProblemChecked;
        this.tvRtkSignalProblemCheckedReason = tvRtkSignalProblemCheckedReason;
        this.tvRtkSignalSearching = tvRtkSignalSearching;
        this.tvRtkSignalSelectedTitle = tvRtkSignalSelectedTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static UxsdkWidgetRtkConnectStatusLayoutBinding inflate(LayoutInflater inflater) {
        // Inflates with no parent, so the root gets default layout params and stays detached.
        return inflate(inflater, null, false);
    }

    public static UxsdkWidgetRtkConnectStatusLayoutBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // parent is used here only to build the root's layout params; attaching is done by addView
        // below, which needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.uxsdk_widget_rtk_connect_status_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static UxsdkWidgetRtkConnectStatusLayoutBinding bind(View rootView) {
        // Any missing view breaks out with its id left in "id" for the error message.
        int id;
        // The lookups run in the order of the fields, so this order also decides which id is
        // reported when several are absent.
        missingId: {
            id = R.id.bt_rtk_signal_search_again;
            Button btRtkSignalSearchAgain = ViewBindings.findChildViewById(rootView, id);
            if (btRtkSignalSearchAgain == null) {
                break missingId;
            }

            id = R.id.cl_rtk_has_found;
            ConstraintLayout clRtkHasFound = ViewBindings.findChildViewById(rootView, id);
            if (clRtkHasFound == null) {
                break missingId;
            }

            id = R.id.cl_rtk_not_found;
            ConstraintLayout clRtkNotFound = ViewBindings.findChildViewById(rootView, id);
            if (clRtkNotFound == null) {
                break missingId;
            }

            id = R.id.contentBarrier;
            Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
            if (contentBarrier == null) {
                break missingId;
            }

            id = R.id.iv_rtk_signal_search_iv;
            ImageView ivRtkSignalSearchIv = ViewBindings.findChildViewById(rootView, id);
            if (ivRtkSignalSearchIv == null) {
                break missingId;
            }

            id = R.id.rl_rtk_signal_searching_list;
            // The generic return is cast on assignment, so a view of another class under this id
            // throws ClassCastException here instead of yielding null.
            RecyclerView rlRtkSignalSearchingList = ViewBindings.findChildViewById(rootView, id);
            if (rlRtkSignalSearchingList == null) {
                break missingId;
            }

            id = R.id.rtk_signal_problem_checked;
            TextView rtkSignalProblemChecked = ViewBindings.findChildViewById(rootView, id);
            if (rtkSignalProblemChecked == null) {
                break missingId;
            }

            id = R.id.tv_rtk_signal_problem_checked_reason;
            TextView tvRtkSignalProblemCheckedReason = ViewBindings.findChildViewById(rootView, id);
            if (tvRtkSignalProblemCheckedReason == null) {
                break missingId;
            }

            id = R.id.tv_rtk_signal_searching;
            TextView tvRtkSignalSearching = ViewBindings.findChildViewById(rootView, id);
            if (tvRtkSignalSearching == null) {
                break missingId;
            }

            id = R.id.tv_rtk_signal_selected_title;
            TextView tvRtkSignalSelectedTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvRtkSignalSelectedTitle == null) {
                break missingId;
            }

            // rootView must be a ConstraintLayout itself, not only contain one, or this cast
            // throws.
            return new UxsdkWidgetRtkConnectStatusLayoutBinding((ConstraintLayout) rootView,
                    btRtkSignalSearchAgain, clRtkHasFound, clRtkNotFound, contentBarrier,
                    ivRtkSignalSearchIv, rlRtkSignalSearchingList, rtkSignalProblemChecked,
                    tvRtkSignalProblemCheckedReason, tvRtkSignalSearching, tvRtkSignalSelectedTitle);
        }
        // Example: if every view up to rl_rtk_signal_searching_list is found but
        // rtk_signal_problem_checked is absent, id still holds R.id.rtk_signal_problem_checked and
        // the message gives that name with its package and type.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here makes a layout that lacks a required view fail at bind time instead of at
        // the first use of a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
