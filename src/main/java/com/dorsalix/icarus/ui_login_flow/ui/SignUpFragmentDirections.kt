/*
 * Gives this fragment's navigation actions by delegating each one to LoginFlowDirections, so they
 * return the same NavDirections as the shared login flow. The private constructor allows use only
 * through the companion functions.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import androidx.navigation.NavDirections
import com.dorsalix.icarus.ui_login_flow.LoginFlowDirections

class SignUpFragmentDirections private constructor() {
  companion object {
    public fun openLandingPage(): NavDirections = LoginFlowDirections.openLandingPage()

    public fun openSignIn(): NavDirections = LoginFlowDirections.openSignIn()

    public fun openConfirmSliderDialog(): NavDirections = LoginFlowDirections.openConfirmSliderDialog()

    public fun openUpgradeSubscriptionDialog(): NavDirections = LoginFlowDirections.openUpgradeSubscriptionDialog()

    public fun openForgotPassword(): NavDirections = LoginFlowDirections.openForgotPassword()

    public fun openSignUpFragment(): NavDirections = LoginFlowDirections.openSignUpFragment()
  }
}
