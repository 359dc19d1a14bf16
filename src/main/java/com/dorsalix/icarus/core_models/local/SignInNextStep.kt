/*
 * The next sign-in step: DONE, one of several confirmation challenges, or one of two error values
 * that SignInResponse.isError detects.
 */
package com.dorsalix.icarus.core_models.local

enum class SignInNextStep {
    DONE,
    CONFIRM_SIGN_IN_WITH_SMS_CODE,
    CONFIRM_SIGN_IN_WITH_TOTP_CODE,
    CONFIRM_SIGN_IN_WITH_OTP_CODE,
    CONFIRM_SIGN_IN_WITH_PASSWORD,
    CONFIRM_SIGN_IN_CUSTOM_CHALLENGE,
    CONFIRM_NEXT_STEP_IN_WEB,

    // Errors
    ERROR_SIGN_IN,
    ERROR_CONFIRM
}
