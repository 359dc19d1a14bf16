/*
 * Wraps Amplify Cognito auth for the app: sign-in, confirmation, sign-out, password reset and
 * session checks. A lifecycle observer drives it: ON_CREATE starts collectors for connectivity,
 * signed-in state, interceptor 401 errors and Hub auth events; ON_RESUME runs the first session
 * check; ON_DESTROY tears everything down. Session checks go checkSession → fetchSession through
 * AmplifyCredentialsProvider, and in the autostart flavor can sign in again with stored
 * credentials via signInAndFetchSession → signIn. The shared flags isLoadingSession,
 * refreshingSession and justSignedIn stop checks from stacking up, and let a fresh sign-in skip
 * the next plain check.
 */
package com.dorsalix.icarus.feature_aws

import android.app.Application
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.amplifyframework.auth.AuthChannelEventName
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.options.AWSCognitoAuthSignInOptions
import com.amplifyframework.auth.cognito.options.AuthFlowType
import com.amplifyframework.auth.options.AuthConfirmResetPasswordOptions
import com.amplifyframework.auth.result.step.AuthResetPasswordStep
import com.amplifyframework.core.Amplify
import com.amplifyframework.hub.HubChannel
import com.amplifyframework.hub.SubscriptionToken
import com.amplifyframework.kotlin.core.Amplify as KotlinAmplify
import com.dorsalix.icarus.analytics.SentryLogger
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.ResetPasswordNextStep
import com.dorsalix.icarus.core_models.local.ResetPasswordResult
import com.dorsalix.icarus.core_models.local.SignInNextStep
import com.dorsalix.icarus.core_models.local.SignInResponse
import com.dorsalix.icarus.core_models.local.sessionLoading
import com.dorsalix.icarus.core_models.local.sessionSuccess
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the auth state flags and the listener jobs; it only reacts to the lifecycle once
 * lifecycleObserver is registered with an owner.
 */
class IdentityRepository(
    private val context: Application,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val dataStoreRepository: DataStoreRepository,
    private val eventsManager: AutoflyEventsManager
): BaseManager() {

    /**
     * Built once on first access, so every owner it is added to shares the same observer and the
     * same repository state.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> startListens()
                Lifecycle.Event.ON_RESUME -> {
                    // Because checkSession catches its own errors, initSessionChecked turns true
                    // even when the check fails; until then handleConnectivityChange does nothing.
                    ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                        Timber.tag(TAG).e("Error:" + throwable.message)
                    }) {
                        checkSession()
                        initSessionChecked = true
                    }
                }
                // Listeners are stopped before the scopes are cancelled, so no collector fires
                // into a scope that is being torn down.
                Lifecycle.Event.ON_DESTROY -> {
                    stopListeners()
                    cancelScopes()
                    AmplifyCredentialsProvider.onDestroy()
                }
                else -> {}
            }
        }
    }

    /**
     * Guards signIn against running twice at once; it is set by compareAndSet and cleared when
     * signIn finishes.
     */
    private val isSigningIn = AtomicBoolean(false)
    /**
     * Set after a successful sign-in and consumed by the next non-refresh checkSession, which then
     * returns true without fetching the session.
     */
    private val justSignedIn = AtomicBoolean(false)
    /**
     * extraBufferCapacity of 1 lets tryEmit in signOut succeed without suspending while one slow
     * subscriber still holds the previous value.
     */
    private val _signOutEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val signOutEvent: SharedFlow<Unit> = _signOutEvent.asSharedFlow()
    /**
     * Written from an IO coroutine on resume and read by handleConnectivityChange; it stays true
     * after the first check.
     */
    private var initSessionChecked = false
    private var isLoadingSession = false
    private var authEventsSubscriptionToken: SubscriptionToken? = null
    private var networkListeningJob: Job? = null
    private var sessionListeningJob: Job? = null
    /**
     * Set by handleConnectivityChange when the identity manager asks for a refresh, and cleared by
     * setLoadingSession when a load ends.
     */
    private var refreshingSession = false

    fun isRefreshingSession(): Boolean = refreshingSession

    fun isJustSignedIn(): Boolean = justSignedIn.get()

    fun isSignedIn(): Boolean {
        return AmplifyCredentialsProvider.instance.isSignedIn()
    }

    fun isSignedInFlow(): Flow<Boolean> {
        return AmplifyCredentialsProvider.instance.isSignedInFlow()
    }

    /**
     * Offline counts as signed in, so callers don't force a sign-out when the session can't be
     * verified.
     */
    fun isSignedInInternetOffCheck(): Boolean {
        val isOffline = !networkConnectivityManager.isNetworkAvailable()
        return isOffline || AmplifyCredentialsProvider.instance.isSignedIn()
    }

    val authToken: String?
        get() = AmplifyCredentialsProvider.instance.accessToken()

    val authRefreshToken: String?
        get() = AmplifyCredentialsProvider.instance.refreshToken()

    /**
     * Clears refreshingSession only on a true→false change, so a pending refresh request lives
     * exactly until the check that started loading finishes.
     */
    private fun setLoadingSession(value: Boolean) {
        if (isLoadingSession && !value) {
            refreshingSession = false
        }

        isLoadingSession = value
    }

    private val isAutostart: Boolean
        get() = AutoflyAWSConfig.flavorMode == "autostart"

    /**
     * Stopping first keeps a repeated ON_CREATE from doubling the network, session and Hub
     * collectors.
     */
    private fun startListens() {
        stopListeners()

        startListeningForAuthEvents()

        networkListeningJob = networkConnectivityManager.isNetworkAvailableFlow
            .throttleLatest(1000L)
            .onEach {
                // The emitted value is ignored and availability is read again, so the decision
                // uses the state at handling time.
                handleConnectivityChange(networkConnectivityManager.isNetworkAvailable())
            }.catch { throwable ->
                Timber.tag(TAG).e("Error:" + throwable.message)
            }.launchIn(scope = ioCoroutineScope)

        // Turns each signed-in state into an app event: true gives sessionSuccess, false gives
        // sessionLoading.
        sessionListeningJob = AmplifyCredentialsProvider.instance.isSignedInFlow()
            .onEach { isSignedIn ->
                eventsManager.provideEvent(
                    if (isSignedIn) sessionSuccess
                    else sessionLoading
                )
            }.catch { throwable ->
                Timber.tag(TAG).e("Error:" + throwable.message)
            }.launchIn(scope = defaultCoroutineScope)

        // This job is not kept in a field, so stopListeners leaves it running; it ends when
        // defaultCoroutineScope is cancelled.
        AutoflyAWSInterceptor.unAuthorizedErrorFlow
            .throttleLatest(5000)
            .onEach {
                Timber.tag(TAG).i("Unauthorized error received from interceptor")
                // A check already in progress absorbs the 401, so a burst of errors doesn't start
                // one forced refresh after another.
                if (!isLoadingSession) {
                    checkSession(refreshSession = true)
                }
            }.catch { throwable ->
                Timber.tag(TAG).e("Error:" + throwable.message)
            }.launchIn(scope = defaultCoroutineScope)
    }

    private fun stopListeners() {
        networkListeningJob.cancelCoroutine()
        networkListeningJob = null

        sessionListeningJob.cancelCoroutine()
        sessionListeningJob = null

        stopListeningAuthEvents()
    }

    private fun startListeningForAuthEvents() {
        stopListeningAuthEvents()
        authEventsSubscriptionToken = Amplify.Hub.subscribe(HubChannel.AUTH) { channelEvent ->
            Timber.tag(TAG).i("AuthEvent: ${channelEvent.name}")
            // Hub events are matched by enum name; a name with no match in AuthChannelEventName is
            // logged and otherwise ignored.
            val authEvent = AuthChannelEventName.entries.firstOrNull { it.name == channelEvent.name }
            authEvent?.let {
                when (it) {
                    AuthChannelEventName.SIGNED_OUT -> {
                        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                            Timber.tag(TAG).e("Error:" + throwable.message)
                        }) {
                            // Sign-in and sign-out events only persist the login_session_present
                            // flag; the credentials provider is updated elsewhere.
                            saveConfiguration(isSessionPresent = false)
                        }
                    }
                    AuthChannelEventName.SIGNED_IN -> {
                        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                            Timber.tag(TAG).e("Error:" + throwable.message)
                        }) {
                            saveConfiguration(isSessionPresent = true)
                        }
                    }
                    AuthChannelEventName.SESSION_EXPIRED -> {
                        ioCoroutineScope.launch(CoroutineExceptionHandler { _, throwable ->
                            Timber.tag(TAG).e("Error:" + throwable.message)
                        }) {
                            // An expired session forces a refresh instead of reading the cached
                            // session.
                            checkSession(refreshSession = true)
                        }
                    }
                    AuthChannelEventName.USER_DELETED -> {}
                }
            }
        }
    }

    /**
     * Unsubscribes the current Hub token if there is one; the field itself is overwritten by the
     * next subscribe.
     */
    private fun stopListeningAuthEvents() {
        authEventsSubscriptionToken?.also {
            Amplify.Hub.unsubscribe(it)
        }
    }

    /**
     * Runs a check only after the first resume check, with network, with no load in progress, and
     * when the user is signed out or credentials need refreshing. Example: needRefreshSession is
     * true, so refreshingSession becomes true, the identity manager flag is cleared and
     * checkSession(refreshSession = true) runs.
     */
    internal suspend fun handleConnectivityChange(isNetworkConnected: Boolean = networkConnectivityManager.isNetworkAvailable()) {
        if (initSessionChecked && isNetworkConnected && !isLoadingSession &&
            (!isSignedIn() || AmplifyCredentialsProvider.instance.needsCredentialRefresh || AutoflyIdentityManager.needRefreshSession)) {
            if (AutoflyIdentityManager.needRefreshSession) {
                refreshingSession = true
                AutoflyIdentityManager.needRefreshSession = false
            }

            Timber.tag(TAG).i("handleConnectivityChange: check session")
            checkSession(refreshSession = refreshingSession)
        }
    }

    /**
     * Returns true when offline, when a fresh sign-in is pending, or when the fetched session is
     * signed in. Every exit except the early return resets the loading flag in the trailing also.
     */
    suspend fun checkSession(refreshSession: Boolean = false): Boolean {
        return try {
            Timber.tag(TAG).i("checkSession: refreshSession = $refreshSession")

            setLoadingSession(true)

            // compareAndSet makes the skip one-shot: the first plain check after a sign-in
            // consumes the flag, and later checks fetch normally.
            if (!refreshSession && justSignedIn.compareAndSet(true, false)) {
                Timber.tag(TAG).i("checkSession: skipping fetch - just signed in")
                // The return leaves the function before the trailing also runs, so the loading
                // flag has to be cleared here.
                setLoadingSession(false)
                return true
            }

            var customResult = false
            // Offline, no fetch is attempted and customResult forces the result to true.
            val session = if (!networkConnectivityManager.isNetworkAvailable()) {
                Timber.tag(TAG).w("checkSession: No network - skip checking session")
                customResult = true
                null
            } else {
                val session = fetchSession(refreshSession)

                // Autostart builds sign in again with the stored credentials
                if (session?.isSignedIn != true && isAutostart) {
                    val username = dataStoreRepository.getString("username")
                    val password = dataStoreRepository.getString("password")

                    // With no stored credentials the original, signed-out session is kept.
                    if (username.isNullOrBlank() || password.isNullOrBlank()) {
                        session
                    } else {
                        // signInAndFetchSession gives an AuthSession or null from fetchSession, or
                        // false when sign-in fails. If a user sign-in is already in progress,
                        // signIn answers "already in progress" and this path yields false.
                        when (val result = signInAndFetchSession(username, password)) {
                            is AuthSession -> result
                            is Boolean -> {
                                customResult = result
                                session
                            }
                            else -> session
                        }
                    }
                } else {
                    session
                }
            }

            Timber.tag(TAG).i("fetchSession: finished; customResult = $customResult; isSignedIn = ${session?.isSignedIn}")

            // Example: online, fetchSession gives a signed-out session, not autostart →
            // customResult false, session.isSignedIn false → returns false.
            if (customResult) {
                true
            } else {
                session?.isSignedIn == true
            }
        } catch (thr: Throwable) {
            Timber.tag(TAG).e("Error at checkSession: ${thr.message}")
            false
        }.also {
            setLoadingSession(false)
        }
    }

    /**
     * Returns null on any error or when the provider has no session; a signed-out session is
     * passed back as is.
     */
    private suspend fun fetchSession(refreshSession: Boolean = false): AuthSession? {
        return try {
            // A refresh forces a new fetch from the provider; otherwise the provider's current
            // session is used.
            var session = if (refreshSession) {
                Timber.tag(TAG).i("fetchSession: refreshing session...")
                AmplifyCredentialsProvider.instance.fetchAuthSessionInBackground(refresh = true)
            } else {
                AmplifyCredentialsProvider.instance.authSessionAsync()
            }

            Timber.tag(TAG).i("fetchSession: isSignedIn = ${session?.isSignedIn}; tokensAvailable = ${session?.tokensAvailable()}")

            when {
                session == null -> null
                !session.isSignedIn -> session
                refreshSession -> session
                session.tokensAvailable() -> session
                else -> {
                    Timber.tag(TAG).w("fetchSession: tokens not available - refreshing session")
                    session = AmplifyCredentialsProvider.instance.fetchAuthSessionInBackground(refresh = true)
                    session
                }
            }
        } catch (thr: Throwable) {
            Timber.tag(TAG).e("Error at fetchSession: ${thr.message}")
            null
        }
    }

    /**
     * Uses Cognito SRP. Only a result that is both DONE and signed in saves credentials (autostart
     * only), sends SignedIn, sets justSignedIn and notifies the provider. Errors come back as an
     * ERROR_SIGN_IN response rather than being thrown.
     */
    suspend fun signIn(username: String, password: String): SignInResponse {
        // A second caller gets an error response at once instead of waiting; the flag is not
        // touched on that path.
        if (!isSigningIn.compareAndSet(false, true)) {
            Timber.tag(TAG).w("signIn: already in progress")
            return SignInResponse(
                nextStep = SignInNextStep.ERROR_SIGN_IN,
                isSignedIn = false,
                message = context.getString(R.string.sign_in_already_in_progress)
            )
        }

        return try {
            val options = AWSCognitoAuthSignInOptions.builder()
                .authFlowType(AuthFlowType.USER_SRP_AUTH)
                .build()
            val signInResult = KotlinAmplify.Auth.signIn(username, password, options)
            val result = signInResult.toAutoflyResult(context = context)
            Timber.tag(TAG).i("signIn: result = ${signInResult.isSignedIn} " +
                    "; nextSignInStep = ${signInResult.nextStep.signInStep.name}" +
                    "; nextStep = ${signInResult.nextStep} " +
                    "; autoflyResult = $result")

            if (result.nextStep == SignInNextStep.DONE && signInResult.isSignedIn) {
                saveSignInData(username, password)

                eventsManager.provideEvent(AutoflyEvent.SignedIn)

                justSignedIn.set(true)
                AmplifyCredentialsProvider.instance.onSignedIn()
            }

            result
        } catch (thr: Throwable) {
            Timber.tag(TAG).e("signIn: error ${thr.message}")
			SentryLogger.log(
                throwable = thr,
                message = "Error at signIn",
                tag = TAG
            )

            // The analytics event carries only the exception class name, or "unknown" for
            // anonymous classes.
            eventsManager.provideEvent(AutoflyEvent.AuthSignInFailed(thr::class.simpleName ?: "unknown"))
            SignInResponse(
                nextStep = SignInNextStep.ERROR_SIGN_IN,
                isSignedIn = false,
                message = thr.signInErrorMessage(context, networkConnectivityManager.isNetworkAvailable())
            )
        }.also {
            // The try has no early return, so the flag is reset on both the success and the error
            // path.
            isSigningIn.set(false)
        }
    }

    /**
     * Finishes a sign-in challenge with the code. The username and password are only used to save
     * credentials once the result is DONE; failures map to ERROR_CONFIRM. It does not use the
     * isSigningIn guard.
     */
    suspend fun confirmSignIn(code: String, username: String, password: String): SignInResponse {
        return try {
            val signInResult = KotlinAmplify.Auth.confirmSignIn(code)
            val result = signInResult.toAutoflyResult(context = context)
            Timber.tag(TAG).i("confirmSignIn: result = ${signInResult.isSignedIn} " +
                    "; nextSignInStep = ${signInResult.nextStep.signInStep.name}" +
                    "; nextStep = ${signInResult.nextStep} " +
                    "; autoflyResult = $result")

            if (result.nextStep == SignInNextStep.DONE && signInResult.isSignedIn) {
                saveSignInData(username, password)

                eventsManager.provideEvent(AutoflyEvent.SignedIn)

                justSignedIn.set(true)
                AmplifyCredentialsProvider.instance.onSignedIn()
            }

            result
        } catch (thr: Throwable) {
            Timber.tag(TAG).e("confirmSignIn: error ${thr.message}")
            SignInResponse(
                nextStep = SignInNextStep.ERROR_CONFIRM,
                isSignedIn = false,
                message = thr.signInErrorMessage(context, networkConnectivityManager.isNetworkAvailable())
            )
        }
    }

    /**
     * Returns Any? so checkSession can tell a session (or null from fetchSession) from a failed
     * sign-in, which is the Boolean false.
     */
    private suspend fun signInAndFetchSession(username: String, password: String): Any? {
        return try {
            val signInResult = signIn(username, password)
            if (signInResult.isSignedIn && signInResult.nextStep == SignInNextStep.DONE) {
                fetchSession()
            } else {
                false
            }
        } catch (thr: Throwable) {
            false
        }
    }

    /**
     * Local signals go out before the Amplify call. A failing Amplify sign-out is only logged, and
     * the provider and the stored flag are still cleared.
     */
    suspend fun signOut() {
        Timber.tag(TAG).i("signOut: Signing out user")
        justSignedIn.set(false)
        _signOutEvent.tryEmit(Unit)
        eventsManager.provideEvent(AutoflyEvent.SignedOut)
        try {
            KotlinAmplify.Auth.signOut()
        } catch (thr: Throwable) {
            Timber.tag(TAG).e("signOut: error ${thr.message}")
        }

        AmplifyCredentialsProvider.instance.onSignedOut()
        saveConfiguration(isSessionPresent = false)
    }

    /**
     * Exceptions from Amplify reach the caller. The two Amplify steps map one-to-one onto the
     * app's reset steps.
     */
    suspend fun resetPassword(username: String): ResetPasswordResult {
        val result = KotlinAmplify.Auth.resetPassword(username)
        Timber.tag(TAG).i(
            "resetPassword result = ${result.isPasswordReset} " +
                    "; nextStep = ${result.nextStep.resetPasswordStep.name}" +
                    "; $result"
        )

        return ResetPasswordResult(
            isReset = result.isPasswordReset,
            nextStep = when (result.nextStep.resetPasswordStep) {
                AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE -> ResetPasswordNextStep.CONFIRM_WITH_CODE
                AuthResetPasswordStep.DONE -> ResetPasswordNextStep.DONE
            }
        )
    }

    /**
     * Passes Amplify's result and exceptions straight through, with default options.
     */
    suspend fun confirmResetPassword(
        username: String,
        newPassword: String,
        confirmationCode: String,
    ) = KotlinAmplify.Auth.confirmResetPassword(username, newPassword, confirmationCode, AuthConfirmResetPasswordOptions.defaults())

    /**
     * Stores credentials only in the autostart flavor, under the keys checkSession reads back;
     * write failures are ignored.
     */
    private suspend fun saveSignInData(username: String, password: String) {
        if (!isAutostart) return

        try {
            dataStoreRepository.setString("username", username)
            dataStoreRepository.setString("password", password)
        } catch (thr: Throwable) {

        }
    }

    /**
     * Failures come back as Result.failure; the callers in this class ignore the returned value.
     */
    suspend fun saveConfiguration(isSessionPresent: Boolean): Result<Unit> {
        return try {
            Timber.tag(TAG).d("saveConfiguration: isSessionPresent = $isSessionPresent")
            dataStoreRepository.setBoolean("login_session_present", isSessionPresent)
            Result.success(Unit)
        } catch (thr: Throwable) {
            Result.failure(thr)
        }
    }

    companion object {
        val TAG: String = IdentityRepository::class.java.simpleName
    }
}
