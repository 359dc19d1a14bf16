// Stand-in for the Auth part of Amplify's Kotlin facade (core-kotlin, not served here) on Cognito,
// which can't be had. A plain sign-in service: the accounts come from a JSON file that the user gives
// (system property amplify.auth.accounts or environment variable AMPLIFY_AUTH_ACCOUNTS; see
// accounts.example.json beside this file). Codes (sign-in confirmation, password reset) are "sent"
// by writing them to auth-outbox/<username>.txt beside the accounts file. Sign-in and sign-out are
// published on the served Amplify Hub, as the real plugin does. An account may name its identityId.
// AWSCognitoAuthSession's constructor is internal to the served plugin; the stand-in builds the
// sessions that the plugin would.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.amplifyframework.kotlin.auth

import com.amplifyframework.auth.AWSCognitoUserPoolTokens
import com.amplifyframework.auth.AWSTemporaryCredentials
import com.amplifyframework.auth.AuthChannelEventName
import com.amplifyframework.auth.AuthCodeDeliveryDetails
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.cognito.exceptions.service.CodeMismatchException
import com.amplifyframework.auth.cognito.exceptions.service.UserNotFoundException
import com.amplifyframework.auth.exceptions.InvalidStateException
import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.amplifyframework.auth.exceptions.SignedOutException
import com.amplifyframework.auth.options.AuthConfirmResetPasswordOptions
import com.amplifyframework.auth.options.AuthFetchSessionOptions
import com.amplifyframework.auth.options.AuthSignInOptions
import com.amplifyframework.auth.result.AuthResetPasswordResult
import com.amplifyframework.auth.result.AuthSessionResult
import com.amplifyframework.auth.result.AuthSignInResult
import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep
import com.amplifyframework.auth.result.step.AuthNextSignInStep
import com.amplifyframework.auth.result.step.AuthResetPasswordStep
import com.amplifyframework.auth.result.step.AuthSignInStep
import com.amplifyframework.core.Amplify as CoreAmplify
import com.amplifyframework.hub.HubChannel
import com.amplifyframework.hub.HubEvent
import java.io.File
import java.security.SecureRandom
import java.util.Base64
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.json.JSONObject

class Auth internal constructor() {

    private class Session(
        val username: String,
        val tokens: AWSCognitoUserPoolTokens,
        val credentials: AWSTemporaryCredentials,
    )

    private val mutex = Mutex()
    private val random = SecureRandom()
    private var session: Session? = null
    private var pendingSignIn: Pair<String, String>? = null
    private val pendingResets = mutableMapOf<String, String>()

    /**
     * The options argument is ignored here, whereas the real Cognito plugin reads its sign-in
     * options, such as the auth flow type.
     */
    suspend fun signIn(username: String?, password: String?, options: AuthSignInOptions): AuthSignInResult =
        locked {
            if (session != null) {
                throw InvalidStateException("There is already a user signed in.", "Sign out before signing in again.", null)
            }
            val account = accounts().findAccount(username)
            if (account == null || password.isNullOrEmpty() || account.optString("password") != password) {
                throw NotAuthorizedException("Incorrect username or password.", "Check the username and password.", null)
            }
            val name = account.getString("username")
            if (account.optBoolean("confirmSignIn")) {
                val code = newCode()
                pendingSignIn = name to code
                val delivery = deliverCode(name, code)
                // The step names an SMS MFA code, but in this stub nothing goes by SMS, and
                // confirmSignIn accepts only the code written to the outbox file.
                AuthSignInResult(false, AuthNextSignInStep(AuthSignInStep.CONFIRM_SIGN_IN_WITH_SMS_MFA_CODE, emptyMap(), delivery, null, null))
            } else {
                startSession(name)
            }
        }

    suspend fun confirmSignIn(challengeResponse: String): AuthSignInResult = locked {
        val (name, code) = pendingSignIn
            ?: throw InvalidStateException("No sign-in is waiting for a code.", "Sign in first.", null)
        if (challengeResponse.trim() != code) throw CodeMismatchException(null)
        pendingSignIn = null
        startSession(name)
    }

    suspend fun signOut() {
        locked {
            pendingSignIn = null
            session = null
        }
        publish(AuthChannelEventName.SIGNED_OUT)
    }

    suspend fun resetPassword(username: String): AuthResetPasswordResult = locked {
        val account = accounts().findAccount(username) ?: throw UserNotFoundException(null)
        val name = account.getString("username")
        val code = newCode()
        pendingResets[name] = code
        AuthResetPasswordResult(
            false,
            AuthNextResetPasswordStep(AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE, emptyMap(), deliverCode(name, code))
        )
    }

    /**
     * Unlike Cognito, which enforces the user pool's password policy, this stub stores any new
     * password as given, in plain text in the accounts file, and ignores the options.
     */
    suspend fun confirmResetPassword(
        username: String,
        newPassword: String,
        confirmationCode: String,
        options: AuthConfirmResetPasswordOptions,
    ) {
        locked {
            val file = accountsFile()
            val root = accounts()
            val account = root.findAccount(username) ?: throw UserNotFoundException(null)
            val name = account.getString("username")
            if (pendingResets[name] == null || pendingResets[name] != confirmationCode.trim()) {
                throw CodeMismatchException(null)
            }
            account.put("password", newPassword)
            file!!.writeText(root.toString(2))
            pendingResets.remove(name)
        }
    }

    suspend fun fetchAuthSession(options: AuthFetchSessionOptions = AuthFetchSessionOptions.defaults()): AuthSession =
        locked {
            val current = session
            if (current == null) {
                val signedOut = { SignedOutException() }
                AWSCognitoAuthSession(
                    false,
                    AuthSessionResult.failure(signedOut()),
                    AuthSessionResult.failure(signedOut()),
                    AuthSessionResult.failure(signedOut()),
                    AuthSessionResult.failure(signedOut()),
                )
            } else {
                // A refresh here issues a new random session without checking the refresh token,
                // which Cognito would use to obtain new tokens.
                val fresh = if (options.forceRefresh || current.credentials.expiresAt.epochSecond <= now()) {
                    newSession(current.username).also { session = it }
                } else current
                AWSCognitoAuthSession(
                    true,
                    AuthSessionResult.success(identityId(fresh.username)),
                    AuthSessionResult.success(fresh.credentials),
                    AuthSessionResult.success(userSub(fresh.username)),
                    AuthSessionResult.success(fresh.tokens),
                )
            }
        }

    private suspend fun <T> locked(block: () -> T): T = withContext(Dispatchers.IO) { mutex.withLock { block() } }

    private fun startSession(username: String): AuthSignInResult {
        session = newSession(username)
        publish(AuthChannelEventName.SIGNED_IN)
        return AuthSignInResult(true, AuthNextSignInStep(AuthSignInStep.DONE, emptyMap(), null, null, null))
    }

    private fun newSession(username: String): Session {
        val expiry = now() + SESSION_SECONDS
        val tokens = AWSCognitoUserPoolTokens(
            token(username, "access", expiry),
            token(username, "id", expiry),
            randomText(48),
        )
        // These credentials are random text, not keys issued by Cognito Identity, so AWS services
        // will reject requests signed with them.
        val credentials = AWSTemporaryCredentials(
            "ASIA" + randomText(16).uppercase(),
            randomText(40),
            randomText(64),
            aws.smithy.kotlin.runtime.time.Instant.fromEpochSeconds(expiry),
        )
        return Session(username, tokens, credentials)
    }

    // An unsigned JWT: the app reads only its payload (exp).
    private fun token(username: String, use: String, expiry: Long): String {
        // Cognito signs its tokens with RS256; here the signature part is random text, so a
        // verifier using Cognito's keys will reject it.
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = JSONObject().put("alg", "none").put("typ", "JWT").toString()
        val payload = JSONObject()
            .put("sub", userSub(username))
            .put("username", username)
            .put("token_use", use)
            .put("iat", now())
            .put("exp", expiry)
            .toString()
        return encoder.encodeToString(header.toByteArray()) + "." +
            encoder.encodeToString(payload.toByteArray()) + "." + randomText(32)
    }

    private fun userSub(username: String) = UUID.nameUUIDFromBytes(username.toByteArray()).toString()

    // The account's identityId when the file names one (the backend's id of that user), else one made from the name.
    private fun identityId(username: String) = accounts().findAccount(username)?.optString("identityId")?.ifEmpty { null }
        ?: ("local:" + UUID.nameUUIDFromBytes("identity:$username".toByteArray()))

    private fun newCode() = String.format("%06d", random.nextInt(1_000_000))

    private fun randomText(length: Int): String {
        val chars = "abcdefghijklmnopqrstuvwxyz0123456789"
        return String(CharArray(length) { chars[random.nextInt(chars.length)] })
    }

    private fun deliverCode(username: String, code: String): AuthCodeDeliveryDetails {
        val outbox = File(accountsFile()!!.absoluteFile.parentFile, "auth-outbox").apply { mkdirs() }
        val file = File(outbox, username.replace(Regex("[^A-Za-z0-9._@-]"), "_") + ".txt")
        file.writeText(code)
        return AuthCodeDeliveryDetails(file.path, AuthCodeDeliveryDetails.DeliveryMedium.UNKNOWN)
    }

    private fun publish(event: AuthChannelEventName) {
        // The Hub exists only once Amplify is configured; without it nobody listens.
        runCatching { CoreAmplify.Hub.publish(HubChannel.AUTH, HubEvent.create(event)) }
    }

    private fun accountsFile(): File? =
        (System.getProperty(ACCOUNTS_PROPERTY) ?: System.getenv(ACCOUNTS_ENV))?.takeIf { it.isNotBlank() }?.let(::File)

    private fun accounts(): JSONObject {
        val file = accountsFile()?.takeIf { it.isFile }
            ?: throw NotAuthorizedException("No accounts file.", "Set $ACCOUNTS_PROPERTY or $ACCOUNTS_ENV to an accounts file.", null)
        return JSONObject(file.readText())
    }

    private fun JSONObject.findAccount(username: String?): JSONObject? {
        val list = optJSONArray("accounts") ?: return null
        return (0 until list.length()).map { list.getJSONObject(it) }
            .firstOrNull { it.optString("username").equals(username?.trim(), ignoreCase = true) }
    }

    private fun now() = System.currentTimeMillis() / 1000

    companion object {
        const val ACCOUNTS_PROPERTY = "amplify.auth.accounts"
        const val ACCOUNTS_ENV = "AMPLIFY_AUTH_ACCOUNTS"
        private const val SESSION_SECONDS = 3600L
    }
}
