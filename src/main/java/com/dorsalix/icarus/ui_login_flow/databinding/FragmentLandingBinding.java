/*
 * Binds the landing screen layout, R.layout.fragment_landing, exposing its nine required child
 * views as typed final fields. inflate builds the tree and passes its root to bind. bind looks up
 * each id in turn and constructs the binding only when all are found; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package com.dorsalix.icarus.ui_login_flow.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.dorsalix.icarus.ui_login_flow.R;

public final class FragmentLandingBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot. bind casts it to ConstraintLayout, so the
     * layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The binding only stores this SurfaceView reference and does nothing with its surface.
     */
    @NonNull
    public final SurfaceView backgroundSurface;

    @NonNull
    public final Button login;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final TextView signUpInfoLabel;

    @NonNull
    public final TextView signUpLabel;

    @NonNull
    public final ImageView tapIcon;

    @NonNull
    public final TextView tapLabel;

    @NonNull
    public final ImageView unleashLogo;

    @NonNull
    public final TextView versionLabel;

    /**
     * Private so instances come only from bind, after every view has been found. The constructor
     * just stores the references.
     */
    private FragmentLandingBinding(@NonNull ConstraintLayout rootView,
            @NonNull SurfaceView backgroundSurface, @NonNull Button login, @NonNull ImageView logo,
            @NonNull TextView signUpInfoLabel, @NonNull TextView signUpLabel,
            @NonNull ImageView tapIcon, @NonNull TextView tapLabel,
            @NonNull ImageView unleashLogo, @NonNull TextView versionLabel) {
        this.rootView = rootView;
        this.backgroundSurface = backgroundSurface;
        this.login = login;
        this.logo = logo;
        this.signUpInfoLabel = signUpInfoLabel;
        this.signUpLabel = signUpLabel;
        this.tapIcon = tapIcon;
        this.tapLabel = tapLabel;
        this.unleashLogo = unleashLogo;
        this.versionLabel = versionLabel;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLandingBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the caller must add getRoot to a container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLandingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates with attachToRoot false, so root is the layout's own top view rather
        // than the parent. The parent, if given, still supplies layout params. When attachToParent
        // is true, parent must be non-null for the addView call.
        View root = inflater.inflate(R.layout.fragment_landing, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLandingBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // id is set before each lookup, so after a break it names the missing view. Example: if
        // tapIcon is absent, id holds R.id.tapIcon, the message names tapIcon, and tapLabel onward
        // are never looked up.
        missingId: {
            id = R.id.backgroundSurface;
            SurfaceView backgroundSurface = ViewBindings.findChildViewById(rootView, id);
            if (backgroundSurface == null) {
                break missingId;
            }

            id = R.id.login;
            // The generic lookup casts to Button on assignment, so a view of another class under
            // this id throws ClassCastException here.
            Button login = ViewBindings.findChildViewById(rootView, id);
            if (login == null) {
                break missingId;
            }

            id = R.id.logo;
            ImageView logo = ViewBindings.findChildViewById(rootView, id);
            if (logo == null) {
                break missingId;
            }

            id = R.id.signUpInfoLabel;
            TextView signUpInfoLabel = ViewBindings.findChildViewById(rootView, id);
            if (signUpInfoLabel == null) {
                break missingId;
            }

            id = R.id.signUpLabel;
            TextView signUpLabel = ViewBindings.findChildViewById(rootView, id);
            if (signUpLabel == null) {
                break missingId;
            }

            id = R.id.tapIcon;
            ImageView tapIcon = ViewBindings.findChildViewById(rootView, id);
            if (tapIcon == null) {
                break missingId;
            }

            id = R.id.tapLabel;
            TextView tapLabel = ViewBindings.findChildViewById(rootView, id);
            if (tapLabel == null) {
                break missingId;
            }

            id = R.id.unleashLogo;
            ImageView unleashLogo = ViewBindings.findChildViewById(rootView, id);
            if (unleashLogo == null) {
                break missingId;
            }

            id = R.id.versionLabel;
            TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
            if (versionLabel == null) {
                break missingId;
            }

            // Runs only after all nine lookups return non-null.
            return new FragmentLandingBinding((ConstraintLayout) rootView, backgroundSurface, login,
                    logo, signUpInfoLabel, signUpLabel, tapIcon, tapLabel, unleashLogo,
                    versionLabel);
        }
        // The resource name gives the missing view's package, type and entry rather than its raw
        // int id. The exception keeps bind's @NonNull return promise.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
