/*
 * Builds the navigation requests for the login flow's shared actions. Each companion function
 * wraps one action id in an ActionOnlyNavDirections with no arguments, for the caller to hand to a
 * NavController. The private constructor leaves only these companion functions to call.
 */
package com.dorsalix.icarus.ui_login_flow

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

class LoginFlowDirections private constructor() {
    companion object {
        fun openLandingPage(): NavDirections = ActionOnlyNavDirections(R.id.openLandingPage)
        fun openSignIn(): NavDirections = ActionOnlyNavDirections(R.id.openSignIn)
        fun openConfirmSliderDialog(): NavDirections = ActionOnlyNavDirections(R.id.openConfirmSliderDialog)
        fun openUpgradeSubscriptionDialog(): NavDirections = ActionOnlyNavDirections(R.id.openUpgradeSubscriptionDialog)
        fun openForgotPassword(): NavDirections = ActionOnlyNavDirections(R.id.openForgotPassword)
        fun openSignUpFragment(): NavDirections = ActionOnlyNavDirections(R.id.openSignUpFragment)
    }
}
