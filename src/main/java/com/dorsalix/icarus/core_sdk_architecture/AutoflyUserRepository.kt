/*
 * Keeps the signed-in user in memory, on userFlow and in the data store under "current_user", and
 * tracks through dataStatus whether that copy came from a successful fetch. The lifecycle observer
 * drives it: ON_CREATE runs init, which restores the cached user and starts the triggers,
 * ON_RESUME asks for a load and ON_DESTROY cancels the scopes. Every load request passes through
 * loadUserIfNeed, which lets only one launch run at a time, into loadUserIfNeedSuspend, which
 * decides whether to fetch and then sets user, the stored JSON and dataStatus. UserPatch events
 * and sign-out events also rewrite the user, and sign-out clears every cached trace of it.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.analytics.SentryContextManager
import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.CacheDataStatus
import com.dorsalix.icarus.core_models.rest.CloudConfig
import com.dorsalix.icarus.core_models.rest.User
import com.dorsalix.icarus.core_models.rest.UserBody
import com.dorsalix.icarus.core_network.ApiInterface
import com.dorsalix.icarus.core_sdk_architecture.fetch_time.FetchTimeManager
import com.dorsalix.icarus.feature_aws.AutoflyIdentityManager
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_user_config.UserConfigManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import org.koin.java.KoinJavaComponent

class AutoflyUserRepository(
    internal val dataStoreRepository: DataStoreRepository,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val identityRepository: IdentityRepository,
    internal val eventsManager: AutoflyEventsManager,
    internal val fetchTimeManager: FetchTimeManager,
    internal val userConfigManager: UserConfigManager,
    internal val companyRepository: CompanyRepository,
    internal val sentryContextManager: SentryContextManager,
    private val mixpanelTracker: MixpanelAnalyticsTracker,
) : BaseManager() {

    companion object {
        /**
         * Minimum age of the last fetch, 300000 ms, before a time-checked load refetches; only
         * consulted when withTimeCheck is true.
         */
        private const val RE_FETCH_INTERVAL = 5 * 60 * 1000 //5 mins
    }

    /**
     * Set just before a fetch and reset in the finally block of loadUserIfNeedSuspend; the launch
     * handler in loadUserIfNeed also resets it if the coroutine fails.
     */
    internal var isLoadingUser = false

    /**
     * Prevents overlapping load coroutines: claimed by compareAndSet in loadUserIfNeed and
     * released when the launched job completes, whether it succeeds, fails or is cancelled.
     */
    private val isLaunchingUserLoad = AtomicBoolean(false)

    var user: User? = null
        /**
         * Each assignment is pushed to userFlow; only non-null users are identified to Mixpanel,
         * so the null written at sign-out skips that step.
         */
        internal set(value) {
            field = value
            _userFlow.update { value }
            value ?: return
            identifyMixpanelUser(value)
        }

    /**
     * Starts as null because user's initial value is assigned without running its setter; later
     * values arrive only through that setter.
     */
    private val _userFlow = MutableStateFlow(user)
    val userFlow: StateFlow<User?> = _userFlow.asStateFlow()

    /**
     * Events other than ON_CREATE, ON_RESUME and ON_DESTROY are ignored, so a plain ON_START or
     * ON_PAUSE does nothing here.
     */
    val lifecycleObserver by lazy {
        LifecycleEventObserver { source, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> {
                    init()
                }

                Lifecycle.Event.ON_RESUME -> {
                    loadUserIfNeed()
                }

                Lifecycle.Event.ON_DESTROY -> {
                    destroy()
                }

                else -> {

                }
            }
        }
    }

    var dataStatus: CacheDataStatus = CacheDataStatus.NOT_CACHED
        /**
         * Each status is mirrored to dataStatusFlow; tryEmit on a MutableStateFlow always
         * succeeds, so no value is dropped.
         */
        internal set(value) {
            field = value
            _dataStatusFlow.tryEmit(value)
        }

    private val _dataStatusFlow = MutableStateFlow(dataStatus)
    val dataStatusFlow: StateFlow<CacheDataStatus> = _dataStatusFlow.asStateFlow()

    /**
     * Looked up from Koin on every access rather than held in a field.
     */
    internal val apiInterface: ApiInterface
        get() = KoinJavaComponent.get(ApiInterface::class.java)

    val userFetched: Boolean
        get() {
            // A status restored from the local cache is CACHED_FETCHING_ERROR, so this stays false
            // until a network fetch succeeds.
            return !isLoadingUser && dataStatus == CacheDataStatus.CACHED_FETCHING_SUCCEED
        }

    /**
     * A non-null team id updates only the in-memory and stored copy, with no network call; a null
     * id forces a fresh load instead.
     */
    suspend fun updateCurrentTeam(newTeamId: String?) {
        if (newTeamId != null) {
            user = user?.copy(
                activeTeamAndCompany = user?.activeTeamAndCompany?.copy(
                    teamId = newTeamId,
                ),
            )

            dataStoreRepository.setString("current_user", gson.toJson(user))
        } else {
            loadUserIfNeed(force = true)
        }
    }

    /**
     * Does nothing when no identity id is known; failures are swallowed both by the launch's empty
     * handler and by the catch below.
     */
    suspend fun patchUserConfig(config: CloudConfig) {
        AutoflyIdentityManager.identityId?.let { identityId ->
            supervisorScope {
                try {
                    patchUserConfigLaunch(this, Ref.ObjectRef<Unit?>(), identityId, config)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    private fun init() {
        // Runs in parallel with the triggers started below, so the first load check may run before
        // the cached user is restored.
        ioCoroutineScope.launch(defExpHandler) {
            loadCachedUser()
        }

        // Any emission from the three sources asks for a load, throttled to at most one every 2000
        // ms. Because the ticker fires every 5000 ms, a signed-in user whose fetch failed is
        // retried roughly every 5 seconds; withTimeCheck stays false here, so a user that was
        // already fetched is not refetched by these triggers.
        merge(
            networkConnectivityManager.isNetworkAvailableFlow,
            identityRepository.isSignedInFlow(),
            repeatingFlow(intervalMs = 5 * 1000L),
        ).throttleLatest(2 * 1000L)
            .onEach {
                loadUserIfNeed()
            }
            .catch {
                //ignore
            }
            .launchIn(defaultCoroutineScope)

        eventsManager.eventFlow
            .filterIsInstance<AutoflyEvent.UserPatch>()
            .onEach { event ->
                patchUserConfig(event.config)
            }
            .catch {
                //ignore
            }
            .launchIn(defaultCoroutineScope)

        // Clears the in-memory and stored user, email, token, fetch time, Sentry user context and
        // Mixpanel identity, then resets the status so the next sign-in fetches again.
        identityRepository.signOutEvent.onEach {
            user = null
            dataStoreRepository.setString("current_user", null)
            dataStoreRepository.setString("key_email", null)
            dataStoreRepository.setString("user_token", null)
            fetchTimeManager.clearFetchTime("user_fetch_timestamp")
            sentryContextManager.clearUserContext()
            mixpanelTracker.reset()
            dataStatus = CacheDataStatus.NOT_CACHED
        }
            .catch {
                //ignore
            }.launchIn(defaultCoroutineScope)
    }

    private fun destroy() {
        cancelScopes()
    }

    /**
     * Defaults are read when the call is made. A call that arrives while a load is running or
     * already launched is dropped rather than queued, including force = true from
     * updateCurrentTeam.
     */
    private fun loadUserIfNeed(
        isNetworkAvailable: Boolean = networkConnectivityManager.isNetworkAvailable(),
        isSignedIn: Boolean = identityRepository.isSignedIn(),
        force: Boolean = false,
        withTimeCheck: Boolean = false,
    ) {
        if (!isLoadingUser && isLaunchingUserLoad.compareAndSet(false, true)) {
            // Resets the loading flag if the coroutine fails somewhere outside the finally block
            // of loadUserIfNeedSuspend.
            ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> isLoadingUser = false }) {
                loadUserIfNeedSuspend(
                    isNetworkAvailable,
                    isSignedIn,
                    force,
                    withTimeCheck,
                )
            }.invokeOnCompletion { isLaunchingUserLoad.set(false) }
        }
    }

    internal suspend fun loadUserIfNeedSuspend(
        isNetworkAvailable: Boolean = networkConnectivityManager.isNetworkAvailable(),
        isSignedIn: Boolean = identityRepository.isSignedIn(),
        force: Boolean = false,
        withTimeCheck: Boolean = false,
    ) {

        // Offline and not forced: never fetches, and falls back to the stored copy only when
        // nothing is held in memory.
        if (!isNetworkAvailable && !force) {
            if (user == null) {
                ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                    loadCachedUser()
                }
            }
            return
        }

        val lastFetchTime = fetchTimeManager.getFetchTime("user_fetch_timestamp")
        // Elvis binds tighter than ">", so a missing timestamp counts as Long.MAX_VALUE and is
        // always expired; a fetch made 6 minutes ago gives 360000 > 300000, also expired.
        val isRefetchTimeExpired =
            lastFetchTime?.let { System.currentTimeMillis() - it } ?: Long.MAX_VALUE > RE_FETCH_INTERVAL
        val isUserFetched = user != null && dataStatus == CacheDataStatus.CACHED_FETCHING_SUCCEED
        // "&&" binds tighter than "||": a signed-in, unfetched, idle state loads, while force or
        // an expired time check loads even when not signed in or while a load is running.
        val shouldLoadUser =
            isSignedIn && !isUserFetched && !isLoadingUser || force || (withTimeCheck && isRefetchTimeExpired)

        if (shouldLoadUser) {
            isLoadingUser = true

            supervisorScope {
                try {
                    val loadedUser = loadUser()
                    if (loadedUser != null) {
                        user = loadedUser
                        dataStoreRepository.setString("current_user", gson.toJson(loadedUser))
                        dataStatus = CacheDataStatus.CACHED_FETCHING_SUCCEED
                    } else {
                        // A null result, for example when no identity id is known, marks an error
                        // but keeps the previous user and stored copy.
                        dataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
                    }
                } catch (e: Exception) {
                    dataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
                } finally {
                    isLoadingUser = false
                }
            }
        }
    }

    /**
     * Returns null when there is no identity id or when an exception escapes; otherwise returns
     * whatever LoadUserSafeLaunch left in result.
     */
    internal suspend fun loadUser(): User? = supervisorScope {
        try {
            AutoflyIdentityManager.identityId?.let {
                val result = Ref.ObjectRef<User?>()
                LoadUserSafeLaunch(result, this@AutoflyUserRepository).invoke(this)
                result.element
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun identifyMixpanelUser(user: User) {
        // Users without an id are never sent to Mixpanel.
        val id = user.id ?: return

        val userProperties = mapOf(
            "\$name" to user.fullName,
            "\$email" to user.email,
            "username" to user.username,
            "plan" to user.currentPlan,
            "access_source" to user.getAccessSource(),
            "is_developer" to user.isDeveloper,
            "company_id" to user.activeTeamAndCompany?.companyId,
            "team_id" to user.activeTeamAndCompany?.teamId,
            "platform" to "android",
        )
        mixpanelTracker.identify(id, userProperties)

        // A subset registered as super properties, which Mixpanel attaches to later tracked
        // events.
        val superProperties = mapOf(
            "company_id" to user.activeTeamAndCompany?.companyId,
            "team_id" to user.activeTeamAndCompany?.teamId,
            "plan" to user.currentPlan,
            "access_source" to user.getAccessSource(),
            "is_developer" to user.isDeveloper,
        )
        mixpanelTracker.registerSuperProperties(superProperties)
    }

    private suspend fun loadCachedUser() {
        user = dataStoreRepository.cachedUser()
        // Marked as an error even when a cached user was found, so userFetched stays false and the
        // triggers still fetch from the network.
        dataStatus = CacheDataStatus.CACHED_FETCHING_ERROR
    }

    /**
     * When not signed in, refreshes the session once and reads the sign-in state again.
     */
    internal suspend fun checkIfSignedIn(): Boolean {
        return if (identityRepository.isSignedIn()) {
            true
        } else {
            identityRepository.checkSession()
            identityRepository.isSignedIn()
        }
    }


    /**
     * Fetches directly without touching user, dataStatus or the stored copy; returns null when not
     * signed in or on failure.
     */
    suspend fun getFetchedActualUser(): User? = supervisorScope {
        try {
            if (checkIfSignedIn()) loadUser() else null
        } catch (e: Exception) {
            null
        }
    }

    private suspend fun patchUserConfigLaunch(
        scope: CoroutineScope,
        result: Ref.ObjectRef<Unit?>,
        identityId: String,
        config: CloudConfig
    ) {
        // The patch request runs first; if it throws, the empty handler absorbs it and join
        // returns normally, leaving the local user and overrides untouched.
        scope.launch(CoroutineExceptionHandler { _, _ -> }) {
            apiInterface.patchUser(
                identityId,
                UserBody(config)
            )

            // Without an in-memory user the server patch stands, but nothing is stored locally and
            // the local overrides are kept.
            val user = user ?: run {
                result.element = null
                return@launch
            }

            // Merges the new config with the user's current config and the current company before
            // storing and publishing the result.
            user.copy(
                config = userConfigManager.getMergedUserConfig(
                    config,
                    user.config,
                    companyRepository.company
                )
            ).also {
                dataStoreRepository.setString(
                    "current_user",
                    gson.toJson(it)
                )
                this@AutoflyUserRepository.user = it
            }

            userConfigManager.clearLocalOverrides()

            result.element = Unit
        }.join()
    }
}
