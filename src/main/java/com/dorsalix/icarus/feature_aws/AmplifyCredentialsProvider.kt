package com.dorsalix.icarus.feature_aws

import android.util.Base64
import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicSessionCredentials
import com.amplifyframework.auth.AWSTemporaryCredentials
import com.amplifyframework.auth.AuthSession
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.auth.options.AuthFetchSessionOptions
import com.amplifyframework.kotlin.core.Amplify
import com.dorsalix.icarus.core_common.DateUtil
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import kotlin.text.Charsets
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.KoinScopeComponent
import timber.log.Timber

class AmplifyCredentialsProvider : AWSCredentialsProvider, KoinComponent {

    /**
     * This is null when the lookup fails, and failure events are then not reported.
     */
    @OptIn(KoinInternalApi::class)
    private val eventsManager: AutoflyEventsManager? by lazy {
        runCatching {
            val koinScope = (this as? KoinScopeComponent)?.scope ?: getKoin().scopeRegistry.rootScope
            koinScope.get<AutoflyEventsManager>()
        }.getOrNull()
    }

    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val fetchMutex = Mutex()

    private var initSessionLoadingJob: Job? = null

    private var authSession: AuthSession? = null
        set(value) {
            field = value
            _isSignedInFlow.value = value?.let { it.isSignedIn == true && it.tokensAvailable() } ?: false
            // Re-derive expiry so needsCredentialRefresh reflects the latest session immediately
            // on every setter call (signed-in/out, fetched refresh) instead of waiting for the
            // next getCredentials() call.
            stsExpiryMillis = extractStsExpiryMillis(value)
            tokenExpiryMillis = extractTokenExpiryMillis(value)
            Timber.tag(TAG).d("authSession updated: isSignedIn=${value?.isSignedIn}, tokensAvailable=${value?.tokensAvailable()}, stsExpiry=${DateUtil.dateFormattedPatterned(stsExpiryMillis, "yyyy-MM-dd_[HH-mm-ss]")}, tokenExpiry=${DateUtil.dateFormattedPatterned(tokenExpiryMillis, "yyyy-MM-dd_[HH-mm-ss]")}")
        }
    /**
     * Starting at 0 lets the first getCredentials call pass the interval check.
     */
    private var fetchSessionTime: Long = 0

    // Cached epoch-millis expiries of the currently-held session. Refreshed every time authSession
    // mutates (see setter). The STS credentials and the user-pool tokens are tracked separately
    // because they have different lifetimes.
    @Volatile
    private var stsExpiryMillis: Long = 0L

    @Volatile
    private var tokenExpiryMillis: Long = 0L

    private val _isSignedInFlow = MutableStateFlow(false)
    fun isSignedInFlow(): StateFlow<Boolean> = _isSignedInFlow.asStateFlow()

    fun isSignedIn() = _isSignedInFlow.value

    val needFetchSession get() = System.currentTimeMillis() - fetchSessionTime > MIN_REFRESH_INTERVAL

    // Returns true if either the STS credentials or the user-pool tokens are within their
    // buffer of expiring.
    val needsCredentialRefresh: Boolean
        get() {
            val now = System.currentTimeMillis()
            // STS credentials path; an unknown expiry (0) counts as expiring.
            val stsExpiringSoon = stsExpiryMillis == 0L || now >= stsExpiryMillis - EXPIRY_BUFFER
            // Token-based path; only checked once an expiry is known.
            val tokenExpiringSoon = tokenExpiryMillis != 0L && now >= tokenExpiryMillis - TOKEN_EXPIRY_BUFFER
            return stsExpiringSoon || tokenExpiringSoon
        }

    override fun getCredentials(): AWSCredentials {
        // Both conditions are needed. needFetchSession limits blocking refreshes to one per 10 s,
        // even while the expiry check keeps reporting true.
        if (needsCredentialRefresh && needFetchSession) {
            Timber.tag(TAG).d("getCredentials: credentials expired/expiring - refreshing inline")
            // AWS SDK calls this synchronously, so block until refresh completes.
            runCatching {
                runBlocking {
                    // This bounds how long the SDK caller blocks. On timeout, or any failure
                    // swallowed by runCatching, the currently held or cached credentials are
                    // returned.
                    withTimeoutOrNull(CREDENTIALS_REFRESH_TIMEOUT) {
                        fetchAuthSessionInBackground(refresh = true, coalesce = true)
                    }
                }
            }
        }

        Timber.tag(TAG).d("getCredentials: returning credentials - isSignedIn=${authSession?.isSignedIn}, tokensAvailable=${authSession?.tokensAvailable()}, needsCredentialRefresh=$needsCredentialRefresh")
        // The fallback order is the live session, then the last credentials read successfully,
        // then empty strings.
        return authSession?.credentials() ?: cachedCredentials ?: getEmptyCredentials()
    }

    override fun refresh() {
        runCatching { runBlocking { fetchAuthSessionInBackground(refresh = true) } }
    }

    suspend fun authSessionAsync(force: Boolean = false): AuthSession? {
        // A fetch is needed when the session is missing, signed out, near expiry or has no tokens.
        val needFetch = authSession?.isSignedIn != true || needsCredentialRefresh || authSession?.tokensAvailable() != true
        Timber.tag(TAG).d("authSessionAsync: force=$force, needFetch=$needFetch, isFetching=${fetchMutex.isLocked}, isSignedIn=${authSession?.isSignedIn}, needsCredentialRefresh=$needsCredentialRefresh, tokensAvailable=${authSession?.tokensAvailable()}")
        if (!force && !needFetch) return authSession
        // Non-forced callers coalesce, so concurrent callers share one fetch. A forced call always
        // fetches.
        return fetchAuthSessionInBackground(refresh = false, coalesce = !force)
    }

    suspend fun fetchAuthSessionInBackground(refresh: Boolean, coalesce: Boolean = false): AuthSession? = runCatching {
        fetchMutex.withLock {
            // This is checked inside the lock, so a caller queued behind another fetch reuses that
            // fetch's fresh session instead of fetching again.
            if (coalesce && authSession?.isSignedIn == true && !needsCredentialRefresh) {
                Timber.tag(TAG).d("fetchAuthSessionInBackground: session already fresh, skipping refresh")
                return@withLock authSession
            }

            // On timeout the assignment is skipped, so authSession keeps its previous value.
            withTimeoutOrNull(FETCH_TIMEOUT) {
                authSession = if (refresh) {
                    val options = AuthFetchSessionOptions.builder().forceRefresh(true).build()
                    Amplify.Auth.fetchAuthSession(options)
                } else {
                    Amplify.Auth.fetchAuthSession()
                }
            }

            // This is set after a completed or timed-out fetch, so either one starts the 10 s
            // wait. An exception thrown by the fetch skips it.
            fetchSessionTime = System.currentTimeMillis()

            Timber.tag(TAG).d("authSession: isSignedIn = ${authSession?.isSignedIn}")
            authSession
        }
    }.getOrElse {
        if (it is CancellationException) throw it
        Timber.tag(TAG).e("fetchAuthSessionInBackground failed: ${it.message}")
        eventsManager?.provideEvent(AutoflyEvent.AwsCredentialRefreshFailed("get_credentials"))
        null
    }

    fun identityId() = authSession?.identityId()
    private fun tokens() = authSession?.tokens()
    fun idToken() = tokens()?.idToken
    fun accessToken() = tokens()?.accessToken
    fun refreshToken() = tokens()?.refreshToken

    fun onSignedIn() {
        val handler = CoroutineExceptionHandler { _, _ -> _isSignedInFlow.value = false }
        // Tokens may not be available right after sign-in, so the fetch is retried. A failed fetch
        // returns null here rather than throwing.
        this.initSessionLoadingJob = scope.launch(handler) {
            // Up to 5 attempts, 300 ms apart
            repeat(5) { attempt ->
                if (attempt > 0) delay(300)
                val session = fetchAuthSessionInBackground(refresh = false)
                if (session?.isSignedIn == true && session.tokensAvailable()) {
                    _isSignedInFlow.value = true
                    return@launch
                }
            }
            _isSignedInFlow.value = false
        }
    }

    fun onSignedOut() {
        initSessionLoadingJob.cancelCoroutine()
        initSessionLoadingJob = null
        // The setter also resets isSignedInFlow to false and both expiries to 0.
        authSession = null
        cachedCredentials = null
    }

    private var cachedCredentials: BasicSessionCredentials? = null

    private fun getEmptyCredentials() = BasicSessionCredentials("", "", "")

    private fun AuthSession.credentials(): BasicSessionCredentials = runCatching {
        val result = (this as? AWSCognitoAuthSession)?.awsCredentialsResult?.value
        val credentials = if (result is AWSTemporaryCredentials) {
            BasicSessionCredentials(result.accessKeyId, result.secretAccessKey, result.sessionToken)
                .also { cachedCredentials = it }
        } else null
        if (credentials == null) {
            Timber.tag(TAG).e("credentials: No valid credentials available, triggering session refresh")
            AutoflyIdentityManager.needRefreshSession = true
        }
        credentials ?: cachedCredentials ?: getEmptyCredentials()
    }.getOrElse { cachedCredentials ?: getEmptyCredentials() }

    /**
     * Reads the STS expiration (epoch seconds, converted to millis) from the cached
     * [AWSTemporaryCredentials] in the session, or 0 if no creds are present (caller treats
     * 0 as "treat as expiring" so the first call after sign-in always refreshes).
     */
    private fun extractStsExpiryMillis(session: AuthSession?): Long = runCatching {
        val creds = (session as? AWSCognitoAuthSession)?.awsCredentialsResult?.value as? AWSTemporaryCredentials
        // The expiration is in epoch seconds, for example 1,700,000,000 s becomes
        // 1,700,000,000,000 ms.
        creds?.let { it.expiration.epochSeconds * 1000 } ?: 0L
    }.getOrDefault(0L)

    /**
     * Reads the `exp` claim from the user-pool id token (or the access token when there is no
     * id token), as epoch-millis. Returns 0 when no token is available.
     */
    private fun extractTokenExpiryMillis(session: AuthSession?): Long {
        val rawToken = (session?.let { it.idToken() ?: it.accessToken() }) ?: return 0L

        val readExp = runCatching {
            val payloadBase64 = rawToken.split('.').getOrNull(1) ?: return@runCatching 0L
            // The JWT payload is the second dot-separated segment, encoded as URL-safe Base64
            // without padding, so these flags must match or decoding throws and the fallback
            // lifetime is used.
            val payloadJson = String(Base64.decode(payloadBase64, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP), Charsets.UTF_8)
            // A missing exp yields 0, which takes the fallback below.
            JSONObject(payloadJson).optLong("exp", 0L) * 1000L
        }.getOrDefault(0L)

        // A token is present but its expiry could not be read: assume a short lifetime so the
        // session is still refreshed proactively instead of trusting the token forever.
        if (readExp <= 0L) {
            Timber.tag(TAG).w("extractTokenExpiryMillis: token present but expiry unreadable - assuming ${TOKEN_FALLBACK_LIFETIME}ms")
            // Worked example: with a 5 min fallback and a 60 s token buffer,
            // needsCredentialRefresh turns true about 4 min after this session was set. Each
            // setter call restarts that window.
            return System.currentTimeMillis() + TOKEN_FALLBACK_LIFETIME
        }

        return readExp
    }

    private fun cleanup() {
        // Only the children are cancelled, so the scope itself remains usable.
        this.scope.coroutineContext.cancelChildren()
        initSessionLoadingJob?.cancelCoroutine()
        initSessionLoadingJob = null
    }

    companion object {
        private const val TAG = "AmplifyCredsProvider"

        @Volatile
        private var sharedInstance: AmplifyCredentialsProvider? = null

        private const val FETCH_TIMEOUT = 300_000L
        private const val CREDENTIALS_REFRESH_TIMEOUT = 60_000L

        // Refresh the STS credentials 5 min before they expire.
        private const val EXPIRY_BUFFER = 5L * 60 * 1000

        // Refresh the user-pool tokens 60 s before they expire.
        private const val TOKEN_EXPIRY_BUFFER = 60L * 1000

        // Minimum interval between refresh attempts
        private const val MIN_REFRESH_INTERVAL = 10_000L

        // Assumed lifetime of a token whose `exp` claim cannot be read.
        private const val TOKEN_FALLBACK_LIFETIME = 5L * 60 * 1000

        /**
         * The volatile field plus the second check inside the lock ensure only one instance is
         * created across threads.
         */
        val instance: AmplifyCredentialsProvider get() = sharedInstance ?: synchronized(this) {
            sharedInstance ?: AmplifyCredentialsProvider().also { sharedInstance = it }
        }

        fun onDestroy() {
            sharedInstance?.cleanup()
            // The next getInstance call builds a new provider with no session.
            sharedInstance = null
        }
    }
}
