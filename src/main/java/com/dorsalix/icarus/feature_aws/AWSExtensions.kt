/*
 * Decides whether a throwable from the AWS SDK or Amplify is an authentication failure that should
 * trigger a token refresh, and maps the app's MQTT QoS enum onto the SDK's. isAuthError checks the
 * HTTP status and error code of service exceptions, then known exception types, then substrings of
 * the message, and finally recurses into the cause.
 */
package com.dorsalix.icarus.feature_aws

import com.amazonaws.AmazonServiceException
import com.amazonaws.mobileconnectors.iot.AWSIotMqttQos
import com.amazonaws.services.cognitoidentity.model.NotAuthorizedException
import com.amazonaws.services.securitytoken.model.ExpiredTokenException
import com.amazonaws.services.securitytoken.model.InvalidAuthorizationMessageException
import com.amazonaws.services.securitytoken.model.InvalidIdentityTokenException
import com.amplifyframework.auth.AuthException
import com.dorsalix.icarus.core_models.local.AutoflyIotMqttQos

/**
 * Matched exactly against errorCode, and also as substrings of any message, so "ExpiredToken"
 * alone already matches a message containing "ExpiredTokenException".
 */
private val AUTH_ERROR_CODES = setOf(
    "ExpiredToken",
    "ExpiredTokenException",
    "InvalidAccessKeyId",
    "InvalidToken",
    "AccessDenied",
    "SignatureDoesNotMatch",
    "TokenRefreshRequired"
)

private val AUTH_ERROR_MESSAGES = listOf(
    "CognitoIdentityCredentials is not authorized to perform",
    "Unauthenticated access is not supported for this identity pool.",
    "No cached session"
)

fun AutoflyIotMqttQos.toIotMqttQos(): AWSIotMqttQos = when (this) {
    // Every value other than QOS0 maps to QOS1.
    AutoflyIotMqttQos.QOS0 -> AWSIotMqttQos.QOS0
    else -> AWSIotMqttQos.QOS1
}

/**
 * A null throwable is never treated as an auth error.
 */
fun shouldTriggerTokenRefresh(throwable: Throwable?): Boolean {
    if (throwable == null) return false

    if (throwable.isAuthError()) return true

    return false
}

fun Throwable.isAuthError(): Boolean {
    if (this is AmazonServiceException) {
        if (statusCode == 401 || statusCode == 403) return true

        if (errorCode != null && AUTH_ERROR_CODES.contains(errorCode)) {
            return true
        }
    }

    // Service exceptions that did not match above still fall through to the type checks
    when (this) {
        is NotAuthorizedException,
        is com.amazonaws.services.cognitoidentityprovider.model.NotAuthorizedException,
        is ExpiredTokenException,
        is InvalidIdentityTokenException,
        is InvalidAuthorizationMessageException,
        is AuthException -> return true
    }

    val msg = message
    if (msg != null) {
        if (AUTH_ERROR_MESSAGES.any { it in msg }) return true

        if (AUTH_ERROR_CODES.any { it in msg }) return true
    }

    // Recursion follows the cause chain, so an auth failure wrapped inside another exception still
    // returns true; a throwable that is its own cause is skipped.
    cause?.let { cause ->
        if (cause != this && cause.isAuthError()) return true
    }

    return false
}
