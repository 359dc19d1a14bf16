/*
 * Wraps a sign-in next step, a signed-in flag and an optional message, with two flags derived from
 * the step.
 */
package com.dorsalix.icarus.core_models.local

data class SignInResponse(
    val nextStep: SignInNextStep,
    val isSignedIn: Boolean,
    val message: String? = null
) {
    /**
     * ERROR_CONFIRM leaves this true, so isError and isNextStepConfirm can both hold for the same
     * response.
     */
    val isNextStepConfirm: Boolean
        get() = nextStep != SignInNextStep.DONE && nextStep != SignInNextStep.ERROR_SIGN_IN
    val isError: Boolean
        get() = nextStep == SignInNextStep.ERROR_CONFIRM || nextStep == SignInNextStep.ERROR_SIGN_IN

}
