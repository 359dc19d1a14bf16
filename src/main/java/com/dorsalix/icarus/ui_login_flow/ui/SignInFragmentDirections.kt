/*
 * Forwards each of the six login-flow navigation actions to the LoginFlowDirections factory of the
 * same name. Each result is an action with no arguments for a NavController. The class cannot be
 * instantiated, and its companion functions are the only way to use it.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import androidx.navigation.NavDirections

import com.dorsalix.icarus.ui_login_flow.LoginFlowDirections

class SignInFragmentDirections private constructor() {
    companion object {
        fun openLandingPage(): NavDirections = LoginFlowDirections.openLandingPage()
        fun openSignIn(): NavDirections = LoginFlowDirections.openSignIn()
        fun openConfirmSliderDialog(): NavDirections = LoginFlowDirections.openConfirmSliderDialog()
        fun openUpgradeSubscriptionDialog(): NavDirections = LoginFlowDirections.openUpgradeSubscriptionDialog()
        fun openForgotPassword(): NavDirections = LoginFlowDirections.openForgotPassword()
        fun openSignUpFragment(): NavDirections = LoginFlowDirections.openSignUpFragment()
    }
}
