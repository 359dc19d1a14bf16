/*
 * Gathers the child views of the uxsdk_widget_rtk_type_switch layout into one object, so callers
 * reach each view through a typed field instead of looking it up again. inflate attaches the
 * layout to a caller-supplied parent and passes that parent to bind. bind finds every required
 * child by id and builds the instance through the private constructor. If any child is absent,
 * bind throws rather than returning a partly filled object, so every public field of an instance
 * is non-null.
 */
package dji.v5.ux.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import dji.v5.ux.R;
import dji.v5.ux.accessory.DescSpinnerCell;

public final class UxsdkWidgetRtkTypeSwitchBinding implements ViewBinding {
    /**
     * The view the lookups were run from. For an instance made by inflate, this is the parent
     * itself, not a child of it.
     */
    @NonNull
    private final View rootView;

    @NonNull
    public final Button btnSetNetRtkInfo;

    @NonNull
    public final DescSpinnerCell cellCoordinateSystem;

    @NonNull
    public final DescSpinnerCell cellRtkType;

    @NonNull
    public final LinearLayout llRtkCustomDetailView;

    @NonNull
    public final EditText netRtkNtripHost;

    @NonNull
    public final EditText netRtkNtripMountpoint;

    @NonNull
    public final EditText netRtkNtripPort;

    @NonNull
    public final EditText netRtkNtripPwd;

    @NonNull
    public final EditText netRtkNtripUser;

    @NonNull
    public final DescSpinnerCell spinnerConfigs;

    /**
     * Private, so instances come only from bind, and only after all ten children were found.
     */
    private UxsdkWidgetRtkTypeSwitchBinding(
        @NonNull View rootView,
        @NonNull Button btnSetNetRtkInfo,
        @NonNull DescSpinnerCell cellCoordinateSystem,
        @NonNull DescSpinnerCell cellRtkType,
        @NonNull LinearLayout llRtkCustomDetailView,
        @NonNull EditText netRtkNtripHost,
        @NonNull EditText netRtkNtripMountpoint,
        @NonNull EditText netRtkNtripPort,
        @NonNull EditText netRtkNtripPwd,
        @NonNull EditText netRtkNtripUser,
        @NonNull DescSpinnerCell spinnerConfigs
    ) {
        this.rootView = rootView;
        this.btnSetNetRtkInfo = btnSetNetRtkInfo;
        this.cellCoordinateSystem = cellCoordinateSystem;
        this.cellRtkType = cellRtkType;
        this.llRtkCustomDetailView = llRtkCustomDetailView;
        this.netRtkNtripHost = netRtkNtripHost;
        this.netRtkNtripMountpoint = netRtkNtripMountpoint;
        this.netRtkNtripPort = netRtkNtripPort;
        this.netRtkNtripPwd = netRtkNtripPwd;
        this.netRtkNtripUser = netRtkNtripUser;
        this.spinnerConfigs = spinnerConfigs;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static UxsdkWidgetRtkTypeSwitchBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent
    ) {
        // The layout is attached directly to parent and then bound from it, so a null parent
        // cannot work and fails at once with the message "parent".
        if (parent == null) {
            throw new NullPointerException("parent");
        }
        // With a non-null parent, this inflate overload adds the inflated views to that parent.
        // The returned view is ignored and the parent is bound instead, so lookups cover the newly
        // added children.
        inflater.inflate(R.layout.uxsdk_widget_rtk_type_switch, parent);
        return bind(parent);
    }

    @NonNull
    public static UxsdkWidgetRtkTypeSwitchBinding bind(@NonNull View rootView) {
        // On the first missing view, break out with its id for the error message.
        int id;
        // The labeled block lets any failed lookup jump straight to the error code after it. The
        // block can only be left normally through its final return.
        missingId:
        {
            // id is set before each lookup so that, after a break, it still holds the id that was
            // not found. Lookups run in this fixed order, so when several views are missing, only
            // the first in this order is reported.
            id = R.id.btn_set_net_rtk_info;
            Button btnSetNetRtkInfo =
                ViewBindings.findChildViewById(rootView, id);
            if (btnSetNetRtkInfo == null) {
                break missingId;
            }

            id = R.id.cell_coordinate_system;
            DescSpinnerCell cellCoordinateSystem =
                ViewBindings.findChildViewById(rootView, id);
            if (cellCoordinateSystem == null) {
                break missingId;
            }

            id = R.id.cell_rtk_type;
            DescSpinnerCell cellRtkType =
                ViewBindings.findChildViewById(rootView, id);
            if (cellRtkType == null) {
                break missingId;
            }

            id = R.id.ll_rtk_custom_detail_view;
            LinearLayout llRtkCustomDetailView =
                ViewBindings.findChildViewById(rootView, id);
            if (llRtkCustomDetailView == null) {
                break missingId;
            }

            id = R.id.net_rtk_ntrip_host;
            EditText netRtkNtripHost =
                ViewBindings.findChildViewById(rootView, id);
            if (netRtkNtripHost == null) {
                break missingId;
            }

            id = R.id.net_rtk_ntrip_mountpoint;
            EditText netRtkNtripMountpoint =
                ViewBindings.findChildViewById(rootView, id);
            if (netRtkNtripMountpoint == null) {
                break missingId;
            }

            id = R.id.net_rtk_ntrip_port;
            EditText netRtkNtripPort =
                ViewBindings.findChildViewById(rootView, id);
            if (netRtkNtripPort == null) {
                break missingId;
            }

            id = R.id.net_rtk_ntrip_pwd;
            EditText netRtkNtripPwd =
                ViewBindings.findChildViewById(rootView, id);
            if (netRtkNtripPwd == null) {
                break missingId;
            }

            id = R.id.net_rtk_ntrip_user;
            EditText netRtkNtripUser =
                ViewBindings.findChildViewById(rootView, id);
            if (netRtkNtripUser == null) {
                break missingId;
            }

            id = R.id.spinner_configs;
            DescSpinnerCell spinnerConfigs =
                ViewBindings.findChildViewById(rootView, id);
            if (spinnerConfigs == null) {
                break missingId;
            }

            // Reached only when all ten lookups returned non-null views.
            return new UxsdkWidgetRtkTypeSwitchBinding(rootView, btnSetNetRtkInfo,
                cellCoordinateSystem, cellRtkType, llRtkCustomDetailView, netRtkNtripHost,
                netRtkNtripMountpoint, netRtkNtripPort, netRtkNtripPwd, netRtkNtripUser, spinnerConfigs);
        }
        // getResourceName turns the int id into a readable resource name for the message. For
        // example, if only the port field is missing, id still holds R.id.net_rtk_ntrip_port and
        // the message ends with that id's name, of the form package:id/net_rtk_ntrip_port.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
