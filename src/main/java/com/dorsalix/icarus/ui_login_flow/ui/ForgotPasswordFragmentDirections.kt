/*
 * Re-exposes all six login-flow navigation actions through this class's companion functions. Each
 * one forwards to the matching LoginFlowDirections factory and returns the same argument-less
 * action, so navigating through this class or through LoginFlowDirections reaches the same
 * destination.
 */
package com.dorsalix.icarus.ui_login_flow.ui

import androidx.navigation.NavDirections

import com.dorsalix.icarus.ui_login_flow.LoginFlowDirections

class ForgotPasswordFragmentDirections private constructor() {
    companion object {
        fun openLandingPage(): NavDirections = LoginFlowDirections.openLandingPage()
        fun openSignIn(): NavDirections = LoginFlowDirections.openSignIn()
        fun openConfirmSliderDialog(): NavDirections = LoginFlowDirections.openConfirmSliderDialog()
        fun openUpgradeSubscriptionDialog(): NavDirections = LoginFlowDirections.openUpgradeSubscriptionDialog()
        fun openForgotPassword(): NavDirections = LoginFlowDirections.openForgotPassword()
        fun openSignUpFragment(): NavDirections = LoginFlowDirections.openSignUpFragment()
    }
}
