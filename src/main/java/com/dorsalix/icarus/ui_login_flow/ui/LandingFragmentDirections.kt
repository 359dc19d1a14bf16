/*
 * Gives the same six login-flow actions under this class's own companion functions. Every call
 * forwards to LoginFlowDirections and returns its action without arguments, so both classes lead
 * to the same destinations; the private constructor prevents instances.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import androidx.navigation.NavDirections

import com.dorsalix.icarus.ui_login_flow.LoginFlowDirections

class LandingFragmentDirections private constructor() {
    companion object {
        fun openLandingPage(): NavDirections = LoginFlowDirections.openLandingPage()
        fun openSignIn(): NavDirections = LoginFlowDirections.openSignIn()
        fun openConfirmSliderDialog(): NavDirections = LoginFlowDirections.openConfirmSliderDialog()
        fun openUpgradeSubscriptionDialog(): NavDirections = LoginFlowDirections.openUpgradeSubscriptionDialog()
        fun openForgotPassword(): NavDirections = LoginFlowDirections.openForgotPassword()
        fun openSignUpFragment(): NavDirections = LoginFlowDirections.openSignUpFragment()
    }
}
