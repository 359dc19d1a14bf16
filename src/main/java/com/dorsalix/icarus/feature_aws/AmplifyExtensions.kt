/*
 * Turns Amplify Cognito sign-in results, errors and sessions into the app's own models and
 * user-facing strings. A sign-in result becomes a SignInNextStep plus an optional string resource,
 * and toAutoflyResult joins these with the signed-in flag into a SignInResponse. Errors become
 * localized messages, and a missing network overrides the exception type. Session helpers read
 * user pool tokens and the identity id from an AWSCognitoAuthSession, returning null when the
 * session is another type or reading the result throws.
 */
package com.dorsalix.icarus.feature_aws

import android.content.Context
import com.amplifyframework.auth.AWSCognitoUserPoolTokens
import com.amplifyframework.auth.AuthException
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.exceptions.ConfigurationException
import com.amplifyframework.auth.exceptions.InvalidStateException
import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.amplifyframework.auth.exceptions.ServiceException
import com.amplifyframework.auth.exceptions.SessionExpiredException
import com.amplifyframework.auth.exceptions.SignedOutException
import com.amplifyframework.auth.exceptions.ValidationException
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.step.AuthSignInStep
import com.dorsalix.icarus.core_models.local.SignInNextStep
import com.dorsalix.icarus.core_models.local.SignInResponse

/**
 * Only TOTP, SMS and custom-challenge steps map to in-app steps; new password, reset password,
 * sign-up confirmation, TOTP setup and MFA selection all fall to CONFIRM_NEXT_STEP_IN_WEB.
 */
fun AuthSignInResult.toAutoflySignInStep(): SignInNextStep {
    return when (nextStep.signInStep) {
        AuthSignInStep.CONFIRM_SIGN_IN_WITH_TOTP_CODE -> SignInNextStep.CONFIRM_SIGN_IN_WITH_TOTP_CODE
        AuthSignInStep.CONFIRM_SIGN_IN_WITH_SMS_MFA_CODE -> SignInNextStep.CONFIRM_SIGN_IN_WITH_SMS_CODE
        AuthSignInStep.CONFIRM_SIGN_IN_WITH_CUSTOM_CHALLENGE -> SignInNextStep.CONFIRM_SIGN_IN_CUSTOM_CHALLENGE
        AuthSignInStep.DONE -> SignInNextStep.DONE
        else -> SignInNextStep.CONFIRM_NEXT_STEP_IN_WEB
    }
}

/**
 * There is no else branch, so every AuthSignInStep value must be listed for the when to compile;
 * only DONE yields null.
 */
fun AuthSignInResult.toMessage(): Int? {
    return when (nextStep.signInStep) {
        AuthSignInStep.CONFIRM_SIGN_IN_WITH_TOTP_CODE -> R.string.confirm_sign_in_totp

        AuthSignInStep.CONFIRM_SIGN_IN_WITH_SMS_MFA_CODE -> R.string.confirm_sign_in_sms_sent

        AuthSignInStep.CONFIRM_SIGN_IN_WITH_CUSTOM_CHALLENGE -> R.string.confirm_sign_in_challenge

        AuthSignInStep.CONFIRM_SIGN_IN_WITH_NEW_PASSWORD -> R.string.confirm_sign_in_new_password

        AuthSignInStep.RESET_PASSWORD -> R.string.confirm_sign_in_reset_password

        AuthSignInStep.CONFIRM_SIGN_UP -> R.string.confirm_sign_in_finish_sign_up

        AuthSignInStep.CONTINUE_SIGN_IN_WITH_TOTP_SETUP -> R.string.confirm_sign_in_totp_setup

        AuthSignInStep.CONTINUE_SIGN_IN_WITH_MFA_SELECTION -> R.string.confirm_sign_in_mfa_selection

        AuthSignInStep.DONE -> null
    }
}

/**
 * The message string is resolved through context only when toMessage returns a resource id; for
 * DONE it stays null.
 */
fun AuthSignInResult.toAutoflyResult(context: Context): SignInResponse {
    return SignInResponse(
        toAutoflySignInStep(),
        isSignedIn,
        toMessage()?.let(context::getString)
    )
}

/**
 * The specific exception types come before the general AuthException branch because when takes the
 * first match, so a subtype listed after it would never be reached. For a throwable outside these
 * types, the cause's message fills the second format slot in place of a recovery suggestion.
 */
fun Throwable.signInErrorMessage(context: Context, isNetworkPresent: Boolean): String {
    return if (!isNetworkPresent) context.getString(R.string.error_signing_in_no_internet)
    else when(this) {
        is NotAuthorizedException -> context.getString(R.string.error_not_authorized)
        is ConfigurationException -> context.getString(R.string.error_auth_configuration, message ?: "", recoverySuggestion)
        is InvalidStateException -> context.getString(R.string.error_auth_invalid_state, message ?: "", recoverySuggestion)
        is ServiceException -> context.getString(R.string.error_auth_service, message ?: "", recoverySuggestion)
        is SessionExpiredException -> context.getString(R.string.error_auth_session_expired, message ?: "", recoverySuggestion)
        is SignedOutException -> context.getString(R.string.error_auth_signed_out, message ?: "", recoverySuggestion)
        is ValidationException -> context.getString(R.string.error_auth_validation, message ?: "", recoverySuggestion)
        is AuthException -> context.getString(R.string.error_auth_exception, message ?: "", recoverySuggestion)
        else -> context.getString(
            R.string.error_auth_exception,
            message ?: "",
            cause?.message ?: ""
        )
    }
}

/**
 * Each token getter goes through tokens(), so any failure to read the session yields null.
 */
fun AuthSession.idToken(): String? = tokens()?.idToken

fun AuthSession.accessToken(): String? = tokens()?.accessToken

fun AuthSession.refreshToken(): String? = tokens()?.refreshToken

/**
 * Both a non-Cognito session and an exception thrown while reading identityIdResult end up as
 * null.
 */
fun AuthSession.identityId(): String? {
    return kotlin.runCatching {
        (this as? AWSCognitoAuthSession)?.identityIdResult?.value
    }.getOrNull()
}

fun AuthSession.tokens(): AWSCognitoUserPoolTokens? {
    return kotlin.runCatching {
        (this as? AWSCognitoAuthSession)?.userPoolTokensResult?.value
    }.getOrNull()
}

/**
 * True only when all three tokens are present and non-blank; each check reads the session's tokens
 * again.
 */
fun AuthSession.tokensAvailable(): Boolean {
    return !idToken().isNullOrBlank() &&
            !accessToken().isNullOrBlank() &&
            !refreshToken().isNullOrBlank()
}
