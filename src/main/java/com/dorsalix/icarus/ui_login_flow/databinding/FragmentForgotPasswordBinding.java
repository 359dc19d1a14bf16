/*
 * Wraps the forgot-password screen layout so callers get each of its views as a typed, non-null
 * field instead of looking them up one at a time. Both inflate methods build the view tree from
 * R.layout.fragment_forgot_password and pass its root to bind. bind finds every required child by
 * id and hands them all to the private constructor in a single call. If any id is absent, bind
 * throws before an instance exists, so a binding never holds a partial set of views. getRoot
 * returns the same root that bind received, which is the view to display or attach.
 */
package com.dorsalix.icarus.ui_login_flow.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorsalix.icarus.ui_login_flow.R;

/**
 * Instances hold only view references and keep no other state. Nothing re-reads the tree after
 * bind, so if a view is later replaced in the hierarchy, its field still points at the old one.
 */
public final class FragmentForgotPasswordBinding implements ViewBinding {
    /**
     * Top of the inflated layout, kept private and exposed only through getRoot. bind casts it to
     * ConstraintLayout, so the layout's top element must be one.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backButton;

    @NonNull
    public final ImageView backgroundLogo;

    @NonNull
    public final View bottomSeparator;

    @NonNull
    public final TextView codeError;

    /**
     * A plain EditText, unlike the other inputs, which are TextInputEditText. The field type must
     * match the class declared in the layout, or the assignment in bind fails with
     * ClassCastException.
     */
    @NonNull
    public final EditText codeInput;

    @NonNull
    public final TextInputLayout codeInputLayout;

    @NonNull
    public final TextView confirmSubHeader;

    /**
     * A second ConstraintLayout, found by id beneath rootView. It is a different object from
     * rootView itself.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView emailError;

    @NonNull
    public final TextInputEditText emailInput;

    @NonNull
    public final TextInputLayout emailLayout;

    @NonNull
    public final TextView forgotSubHeader;

    /**
     * The guidelines and the barrier below are layout helpers that position other views and draw
     * nothing. bind still requires them, so removing one from the layout makes bind throw.
     */
    @NonNull
    public final Guideline guidelineEnd;

    @NonNull
    public final Guideline guidelineStart;

    @NonNull
    public final LinearLayout loaderLayout;

    @NonNull
    public final TextView loaderMessage;

    @NonNull
    public final TextView passwordConfirmError;

    @NonNull
    public final TextInputEditText passwordConfirmInput;

    @NonNull
    public final TextInputLayout passwordConfirmLayout;

    @NonNull
    public final TextView passwordError;

    @NonNull
    public final TextInputEditText passwordInput;

    @NonNull
    public final TextInputLayout passwordLayout;

    /**
     * A ConstraintLayout Group: changing its visibility applies to every view it references.
     * Toggling this group and resetGroup shows or hides their sets of views together.
     */
    @NonNull
    public final Group resetConfirmGroup;

    @NonNull
    public final Group resetGroup;

    @NonNull
    public final Button resetPassword;

    @NonNull
    public final TextView title;

    @NonNull
    public final Barrier toolbarBarrier;

    @NonNull
    public final View topSeparator;

    @NonNull
    public final ImageView unleashLogo;

    /**
     * Private so every instance comes from bind, which has already checked that each argument was
     * found. It only stores references and does no checks of its own.
     */
    private FragmentForgotPasswordBinding(@NonNull ConstraintLayout rootView,
            @NonNull ImageView backButton, @NonNull ImageView backgroundLogo,
            @NonNull View bottomSeparator, @NonNull TextView codeError,
            @NonNull EditText codeInput, @NonNull TextInputLayout codeInputLayout,
            @NonNull TextView confirmSubHeader, @NonNull ConstraintLayout container,
            @NonNull TextView emailError, @NonNull TextInputEditText emailInput,
            @NonNull TextInputLayout emailLayout, @NonNull TextView forgotSubHeader,
            @NonNull Guideline guidelineEnd, @NonNull Guideline guidelineStart,
            @NonNull LinearLayout loaderLayout, @NonNull TextView loaderMessage,
            @NonNull TextView passwordConfirmError, @NonNull TextInputEditText passwordConfirmInput,
            @NonNull TextInputLayout passwordConfirmLayout, @NonNull TextView passwordError,
            @NonNull TextInputEditText passwordInput, @NonNull TextInputLayout passwordLayout,
            @NonNull Group resetConfirmGroup, @NonNull Group resetGroup,
            @NonNull Button resetPassword, @NonNull TextView title, @NonNull Barrier toolbarBarrier,
            @NonNull View topSeparator, @NonNull ImageView unleashLogo) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.backgroundLogo = backgroundLogo;
        this.bottomSeparator = bottomSeparator;
        this.codeError = codeError;
        this.codeInput = codeInput;
        this.codeInputLayout = codeInputLayout;
        this.confirmSubHeader = confirmSubHeader;
        this.container = container;
        this.emailError = emailError;
        this.emailInput = emailInput;
        this.emailLayout = emailLayout;
        this.forgotSubHeader = forgotSubHeader;
        this.guidelineEnd = guidelineEnd;
        this.guidelineStart = guidelineStart;
        this.loaderLayout = loaderLayout;
        this.loaderMessage = loaderMessage;
        this.passwordConfirmError = passwordConfirmError;
        this.passwordConfirmInput = passwordConfirmInput;
        this.passwordConfirmLayout = passwordConfirmLayout;
        this.passwordError = passwordError;
        this.passwordInput = passwordInput;
        this.passwordLayout = passwordLayout;
        this.resetConfirmGroup = resetConfirmGroup;
        this.resetGroup = resetGroup;
        this.resetPassword = resetPassword;
        this.title = title;
        this.toolbarBarrier = toolbarBarrier;
        this.topSeparator = topSeparator;
        this.unleashLogo = unleashLogo;
    }

    /**
     * Returns exactly the view that was passed to bind. The return type is narrowed to
     * ConstraintLayout from the plain View that ViewBinding declares.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container, and the caller
     * must add getRoot to a parent itself.
     */
    @NonNull
    public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * The parent must be non-null whenever attachToParent is true, because addView is then called
     * on it.
     */
    @NonNull
    public static FragmentForgotPasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false because LayoutInflater.inflate returns the parent rather
        // than the new root when it attaches. Passing parent still lets the inflater build layout
        // params for the root. The addView below then does the attaching, so root stays the
        // layout's own top view, which is what bind needs.
        View root = inflater.inflate(R.layout.fragment_forgot_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Works on any inflated tree whose ids match, not only one built by inflate. Lookups run in
     * field order and stop at the first missing id.
     */
    @NonNull
    public static FragmentForgotPasswordBinding bind(@NonNull View rootView) {
        // The body of this method is generated in a way you would not otherwise write.
        int id;
        // Each step stores the id before its lookup, so when a lookup returns null and breaks out,
        // id still names that view. The code after the block runs only on that path. Example: if
        // backButton through codeError are found but codeInput is not, id equals R.id.codeInput
        // when the block breaks, and codeInputLayout onward are never looked up.
        missingId: {
            id = R.id.backButton;
            // findChildViewById is generic, so this assignment casts to ImageView. A view of an
            // incompatible class under this id throws ClassCastException here and never reaches
            // the null check.
            ImageView backButton = ViewBindings.findChildViewById(rootView, id);
            if (backButton == null) {
                break missingId;
            }

            id = R.id.backgroundLogo;
            ImageView backgroundLogo = ViewBindings.findChildViewById(rootView, id);
            if (backgroundLogo == null) {
                break missingId;
            }

            id = R.id.bottomSeparator;
            View bottomSeparator = ViewBindings.findChildViewById(rootView, id);
            if (bottomSeparator == null) {
                break missingId;
            }

            id = R.id.codeError;
            TextView codeError = ViewBindings.findChildViewById(rootView, id);
            if (codeError == null) {
                break missingId;
            }

            id = R.id.codeInput;
            EditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = R.id.codeInputLayout;
            TextInputLayout codeInputLayout = ViewBindings.findChildViewById(rootView, id);
            if (codeInputLayout == null) {
                break missingId;
            }

            id = R.id.confirmSubHeader;
            TextView confirmSubHeader = ViewBindings.findChildViewById(rootView, id);
            if (confirmSubHeader == null) {
                break missingId;
            }

            id = R.id.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = R.id.emailError;
            TextView emailError = ViewBindings.findChildViewById(rootView, id);
            if (emailError == null) {
                break missingId;
            }

            id = R.id.emailInput;
            TextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
            if (emailInput == null) {
                break missingId;
            }

            id = R.id.emailLayout;
            TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
            if (emailLayout == null) {
                break missingId;
            }

            id = R.id.forgotSubHeader;
            TextView forgotSubHeader = ViewBindings.findChildViewById(rootView, id);
            if (forgotSubHeader == null) {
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

            id = R.id.loaderLayout;
            LinearLayout loaderLayout = ViewBindings.findChildViewById(rootView, id);
            if (loaderLayout == null) {
                break missingId;
            }

            id = R.id.loaderMessage;
            TextView loaderMessage = ViewBindings.findChildViewById(rootView, id);
            if (loaderMessage == null) {
                break missingId;
            }

            id = R.id.passwordConfirmError;
            TextView passwordConfirmError = ViewBindings.findChildViewById(rootView, id);
            if (passwordConfirmError == null) {
                break missingId;
            }

            id = R.id.passwordConfirmInput;
            TextInputEditText passwordConfirmInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordConfirmInput == null) {
                break missingId;
            }

            id = R.id.passwordConfirmLayout;
            TextInputLayout passwordConfirmLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordConfirmLayout == null) {
                break missingId;
            }

            id = R.id.passwordError;
            TextView passwordError = ViewBindings.findChildViewById(rootView, id);
            if (passwordError == null) {
                break missingId;
            }

            id = R.id.passwordInput;
            TextInputEditText passwordInput = ViewBindings.findChildViewById(rootView, id);
            if (passwordInput == null) {
                break missingId;
            }

            id = R.id.passwordLayout;
            TextInputLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);
            if (passwordLayout == null) {
                break missingId;
            }

            id = R.id.resetConfirmGroup;
            Group resetConfirmGroup = ViewBindings.findChildViewById(rootView, id);
            if (resetConfirmGroup == null) {
                break missingId;
            }

            id = R.id.resetGroup;
            Group resetGroup = ViewBindings.findChildViewById(rootView, id);
            if (resetGroup == null) {
                break missingId;
            }

            id = R.id.resetPassword;
            Button resetPassword = ViewBindings.findChildViewById(rootView, id);
            if (resetPassword == null) {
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

            id = R.id.unleashLogo;
            ImageView unleashLogo = ViewBindings.findChildViewById(rootView, id);
            if (unleashLogo == null) {
                break missingId;
            }

            // Reached only when all thirty lookups succeed. The cast throws ClassCastException if
            // the layout's top element is not a ConstraintLayout.
            return new FragmentForgotPasswordBinding((ConstraintLayout) rootView, backButton,
                    backgroundLogo, bottomSeparator, codeError, codeInput, codeInputLayout,
                    confirmSubHeader, container, emailError, emailInput, emailLayout,
                    forgotSubHeader, guidelineEnd, guidelineStart, loaderLayout, loaderMessage,
                    passwordConfirmError, passwordConfirmInput, passwordConfirmLayout,
                    passwordError, passwordInput, passwordLayout, resetConfirmGroup, resetGroup,
                    resetPassword, title, toolbarBarrier, topSeparator, unleashLogo);
        }
        // getResourceName turns the int into the full resource name in package:type/entry form, so
        // the message identifies the view by name rather than by a raw number.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing instead of returning null keeps the @NonNull promise on bind's return value.
        // Callers never receive an incomplete binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
