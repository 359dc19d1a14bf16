/*
 * Holds one snapshot of the sign-in screen; a response asking for confirmation puts it in the
 * confirm stage.
 */
package com.dorsalix.icarus.login_flow.view_models

import com.dorsalix.icarus.core_models.local.SignInResponse

data class SignInState(
    val isLoading: Boolean = false,
    val error: String? = null,
    val signInResponse: SignInResponse? = null
) {
    fun isConfirmStage() =
        signInResponse?.isNextStepConfirm == true
}
