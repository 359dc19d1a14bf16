/*
 * Gives typed access to the views of the fragment_sign_in layout, so callers reach the sign-in
 * screen's widgets without repeated ID lookups. Both inflate overloads pass into bind, which looks
 * up each required ID under the root. It then either builds the binding with all twenty-eight
 * child views or throws, naming the first ID it could not find. The constructor is private, so
 * bind is the only way to get an instance, and each public field is set once from a successful
 * lookup.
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
 * Implements ViewBinding so generic code can get the root through getRoot. Every field is final
 * and non-null because bind refuses to construct an instance when any lookup fails.
 */
public final class FragmentSignInBinding implements ViewBinding {
  /**
   * The layout's root, exposed only through getRoot. bind casts the passed view to
   * ConstraintLayout only after all child lookups succeed, so a root of another type fails with a
   * ClassCastException rather than the missing-ID error.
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
   * Declared as a plain EditText, unlike emailInput and passwordInput, so callers get only the
   * base EditText API through this field.
   */
  @NonNull
  public final EditText codeInput;

  @NonNull
  public final TextInputLayout codeInputLayout;

  /**
   * Found by ID among the root's descendants, so it is a separate view from rootView, not another
   * name for it.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView emailError;

  @NonNull
  public final TextInputEditText emailInput;

  @NonNull
  public final TextInputLayout emailLayout;

  /**
   * Guideline helpers are never drawn; holding them lets code move them at runtime, for example
   * through their guide percent or begin offset.
   */
  @NonNull
  public final Guideline guidelineEnd;

  @NonNull
  public final Guideline guidelineStart;

  @NonNull
  public final TextView infoLabel;

  @NonNull
  public final LinearLayout loaderLayout;

  @NonNull
  public final TextView loaderMessage;

  @NonNull
  public final Button login;

  @NonNull
  public final TextView passwordError;

  @NonNull
  public final TextView passwordForget;

  @NonNull
  public final TextInputEditText passwordInput;

  @NonNull
  public final TextInputLayout passwordLayout;

  /**
   * A ConstraintLayout Group applies its visibility to every view it references, so toggling this
   * group or signInGroup shows or hides a whole set of widgets in one call.
   */
  @NonNull
  public final Group signInConfirmGroup;

  @NonNull
  public final Group signInGroup;

  @NonNull
  public final Button signOut;

  @NonNull
  public final TextView title;

  /**
   * A Barrier takes the position of the outermost edge of the views it references; it has no
   * content of its own.
   */
  @NonNull
  public final Barrier toolbarBarrier;

  @NonNull
  public final View topSeparator;

  @NonNull
  public final ImageView unleashLogo;

  @NonNull
  public final TextView versionLabel;

  /**
   * Called only from bind after every lookup has returned non-null, so no field can be left null;
   * arguments follow the field declaration order.
   */
  private FragmentSignInBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backButton,
      @NonNull ImageView backgroundLogo, @NonNull View bottomSeparator,
      @NonNull TextView codeError, @NonNull EditText codeInput,
      @NonNull TextInputLayout codeInputLayout, @NonNull ConstraintLayout container,
      @NonNull TextView emailError, @NonNull TextInputEditText emailInput,
      @NonNull TextInputLayout emailLayout, @NonNull Guideline guidelineEnd,
      @NonNull Guideline guidelineStart, @NonNull TextView infoLabel,
      @NonNull LinearLayout loaderLayout, @NonNull TextView loaderMessage, @NonNull Button login,
      @NonNull TextView passwordError, @NonNull TextView passwordForget,
      @NonNull TextInputEditText passwordInput, @NonNull TextInputLayout passwordLayout,
      @NonNull Group signInConfirmGroup, @NonNull Group signInGroup, @NonNull Button signOut,
      @NonNull TextView title, @NonNull Barrier toolbarBarrier, @NonNull View topSeparator,
      @NonNull ImageView unleashLogo, @NonNull TextView versionLabel) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backgroundLogo = backgroundLogo;
    this.bottomSeparator = bottomSeparator;
    this.codeError = codeError;
    this.codeInput = codeInput;
    this.codeInputLayout = codeInputLayout;
    this.container = container;
    this.emailError = emailError;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.infoLabel = infoLabel;
    this.loaderLayout = loaderLayout;
    this.loaderMessage = loaderMessage;
    this.login = login;
    this.passwordError = passwordError;
    this.passwordForget = passwordForget;
    this.passwordInput = passwordInput;
    this.passwordLayout = passwordLayout;
    this.signInConfirmGroup = signInConfirmGroup;
    this.signInGroup = signInGroup;
    this.signOut = signOut;
    this.title = title;
    this.toolbarBarrier = toolbarBarrier;
    this.topSeparator = topSeparator;
    this.unleashLogo = unleashLogo;
    this.versionLabel = versionLabel;
  }

  /**
   * Returns the exact view that was passed to bind, narrowed to ConstraintLayout; no new view is
   * created per call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes are not resolved against any
   * container and the view stays detached until the caller adds it.
   */
  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSignInBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters. Attachment
    // is always false here and done by hand below, so bind receives the inflated root rather than
    // the parent that inflate would return when attaching.
    View root = inflater.inflate(R.layout.fragment_sign_in, parent, false);
    // A true attachToParent requires a non-null parent, which is dereferenced directly; with false
    // the parent may be null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSignInBinding bind(@NonNull View rootView) {
    // Set before each lookup, so a break out of the block leaves it holding the ID of the first
    // view that was not found.
    int id;
    // Each failed lookup breaks out to the error path below; only a full pass through all
    // twenty-eight lookups reaches the return. Lookups run in field order, so if both codeError
    // and title are absent, codeError is reported because it is checked first.
    missingId: {
      id = R.id.backButton;
      // findChildViewById searches below rootView and returns null for an absent ID. The result is
      // assigned to the declared type unchecked, so a view of an unrelated class under this ID
      // fails with a ClassCastException instead of being reported as missing.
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

      id = R.id.infoLabel;
      TextView infoLabel = ViewBindings.findChildViewById(rootView, id);
      if (infoLabel == null) {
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

      id = R.id.login;
      Button login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.passwordError;
      TextView passwordError = ViewBindings.findChildViewById(rootView, id);
      if (passwordError == null) {
        break missingId;
      }

      id = R.id.passwordForget;
      TextView passwordForget = ViewBindings.findChildViewById(rootView, id);
      if (passwordForget == null) {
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

      id = R.id.signInConfirmGroup;
      Group signInConfirmGroup = ViewBindings.findChildViewById(rootView, id);
      if (signInConfirmGroup == null) {
        break missingId;
      }

      id = R.id.signInGroup;
      Group signInGroup = ViewBindings.findChildViewById(rootView, id);
      if (signInGroup == null) {
        break missingId;
      }

      id = R.id.signOut;
      Button signOut = ViewBindings.findChildViewById(rootView, id);
      if (signOut == null) {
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

      id = R.id.versionLabel;
      TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      // Reached only when all lookups succeeded; the cast root becomes the value getRoot returns.
      return new FragmentSignInBinding((ConstraintLayout) rootView, backButton, backgroundLogo,
          bottomSeparator, codeError, codeInput, codeInputLayout, container, emailError, emailInput,
          emailLayout, guidelineEnd, guidelineStart, infoLabel, loaderLayout, loaderMessage, login,
          passwordError, passwordForget, passwordInput, passwordLayout, signInConfirmGroup,
          signInGroup, signOut, title, toolbarBarrier, topSeparator, unleashLogo, versionLabel);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the message names
    // the view rather than a raw integer. This call itself throws Resources.NotFoundException if
    // the ID is unknown to the resources.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing keeps the non-null contract of every field; no partly bound instance can reach a
    // caller.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
