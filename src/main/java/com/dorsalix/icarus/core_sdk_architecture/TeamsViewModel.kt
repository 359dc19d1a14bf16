package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseViewModel
import com.dorsalix.icarus.core_common.NetworkConnectivityManager
import com.dorsalix.icarus.core_common.SingleLiveEvent
import com.dorsalix.icarus.core_common.ToastUtils
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.FetchingStatus
import com.dorsalix.icarus.core_models.local.TeamsSuccess
import com.dorsalix.icarus.core_models.local.teamsError
import com.dorsalix.icarus.core_models.local.teamsLoading
import com.dorsalix.icarus.core_models.rest.TeamUser
import com.dorsalix.icarus.feature_aws.IdentityRepository
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel that manages all user teams and active team switching.
 *
 * Responsibilities:
 * - Load cached and fresh teams when signed in and online
 * - Expose the current team and the list of teams
 * - Keep the current team in sync with the user's active team
 * - Handle team switching with session checks and completion notifications
 */
class TeamsViewModel(
    internal val teamsManager: TeamsManager,
    internal val identityRepository: IdentityRepository,
    private val toastUtils: ToastUtils,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val userRepository: AutoflyUserRepository,
    private val eventsManager: AutoflyEventsManager
) : BaseViewModel() {

    companion object {

        private const val TAG = "TeamsViewModel"
    }

    /**
     * Lazy, so the same observer instance is returned each time and can be added and removed. Only
     * ON_CREATE and ON_DESTROY are handled.
     */
    val lifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> onCreate()
                Lifecycle.Event.ON_DESTROY -> onDestroy()
                else -> {}
            }
        }
    }

    internal val isSignedIn: Boolean
        get() = identityRepository.isSignedIn()

    /**
     * Current active team for UI display.
     */
    val currentTeam: TeamUser?
        get() = teamsManager.currentTeam
    
    val currentTeamFlow = teamsManager.currentTeamFlow

    /**
     * List of all teams for the user.
     */
    val teams: List<TeamUser>?
        get() = teamsManager.teams
    
    val teamsFlow = teamsManager.teamsFlow

    var isChangingTeam = false
        private set
    private val _isChangingTeamFlow = MutableStateFlow(isChangingTeam)
    val isChangingTeamFlow = _isChangingTeamFlow.asStateFlow()
    private var changingTeam: TeamUser? = null
    private val _changingTeamFlow = MutableStateFlow(changingTeam)
    val changingTeamFlow = _changingTeamFlow.asStateFlow()

    /**
     * Notifies dependent UI components when team switching is complete.
     */
    val switchTeamFinished = SingleLiveEvent<String>()

    private var loadTeamsJob: Job? = null
    private var switchTeamJob: Job? = null

    // region State control
    private fun setChangingTeam(value: Boolean) {
        isChangingTeam = value
        // tryEmit on a MutableStateFlow always succeeds, so the property and the flow stay equal.
        _isChangingTeamFlow.tryEmit(isChangingTeam)
    }

    private fun setChangingTeam(value: TeamUser?) {
        changingTeam = value
        _changingTeamFlow.tryEmit(changingTeam)
    }
    // endregion

    // region Lifecycle
    /**
     * Initializes the team management system:
     * - Sets up authentication state observers
     * - Configures network connectivity monitoring
     * - Subscribes to app events for automatic team updates
     */
    private fun onCreate() {
        // Sign-in and network changes are merged and throttled to at most one pass per 1000 ms,
        // keeping the latest. Both conditions are read live because the emitted Booleans mean
        // different things.
        merge(
            identityRepository.isSignedInFlow(),
            networkConnectivityManager.isNetworkAvailableFlow
        )
        .throttleLatest(1000)
        .onEach {
            if (identityRepository.isSignedIn() && networkConnectivityManager.isNetworkAvailable()) {
                loadTeams()
            }
        }.catch { }.launchIn(defaultCoroutineScope)

        // Runs one load after 200 ms whatever the state, so cached teams are read even when
        // offline or signed out.
        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->}) {
            delay(200)
            loadTeams()
        }

        eventsManager.eventFlow
            .onEach {
                when (it) {
                    is AutoflyEvent.FetchingStatusChange -> {
                        val fetchingStatus = it.endpoint
                        // Ids carried by the event are used in place of the cache and repository
                        // lookups in updateCurrentTeam.
                        if (fetchingStatus is FetchingStatus.User && fetchingStatus.isFetched) {
                            updateCurrentTeam(
                                cachedTeamIdParam = fetchingStatus.cachedUserTeamId,
                                fetchedTeamIdParam = fetchingStatus.fetchedUserTeamId
                            )
                        }
                    }
                    else -> {
                    }
                }
            }.catch {
                // Errors are ignored
            }.launchIn(defaultCoroutineScope)
    }

    /**
     * Cleans up resources and cancels operations when ViewModel is destroyed.
     */
    private fun onDestroy() {
        cancelLoadTeams()
        cancelSwitchTeam()
    }

    /**
     * Also cancels the jobs here, since a ViewModel can be cleared without an ON_DESTROY event.
     */
    override fun onCleared() {
        onDestroy()
        cancelScopes()
        super.onCleared()
    }
    // endregion

    // region Load teams
    private fun loadTeams() {
        // Only one load runs at a time; a newer trigger replaces any load still in progress.
        cancelLoadTeams()
        // Any failure in the load reports teamsError. Cancellation does not reach this handler, so
        // a replaced load reports nothing.
        loadTeamsJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            eventsManager.provideEvent(teamsError)
        }) {
            // Load cached teams first
            teamsManager.getCachedTeams()
            
            // Fetch fresh teams only when signed in and online
            if (!isSignedIn || !networkConnectivityManager.isNetworkAvailable()) {
                return@launch
            }

            eventsManager.provideEvent(teamsLoading)

            teamsManager.getTeams()
            
            // Null when the manager holds no list, and that null is passed into TeamsSuccess.
            val teamsCount = teamsManager.teams?.size
            
            eventsManager.provideEvent(TeamsSuccess(teamsCount))

            // Update current team context after teams are loaded
            updateCurrentTeam()
        }
    }
    
    private fun cancelLoadTeams() {
        loadTeamsJob.cancelCoroutine()
        loadTeamsJob = null
    }
    
    /**
     * Updates the current team context based on user's active team from server.
     * 
     * @param cachedTeamIdParam Team ID from cache (optional)
     * @param fetchedTeamIdParam Team ID from server (optional)
     */
    private fun updateCurrentTeam(cachedTeamIdParam: String? = null, fetchedTeamIdParam: String? = null) {
        // Skips server-driven updates while a switch is running, so they cannot override that
        // switch.
        if (isChangingTeam) return

        ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            // Reset team change state on failure
            setChangingTeam(false)
            setChangingTeam(null)
        }) {
            val cachedTeamId = cachedTeamIdParam ?: teamsManager.currentTeamId()
            val fetchedTeamId = fetchedTeamIdParam ?: userRepository.user?.activeTeamAndCompany?.teamId
            var ownsChange = false

            if (cachedTeamId != null && fetchedTeamId != null) {
                if (cachedTeamId == fetchedTeamId) {
                    teamsManager.updateCurrentTeam()
                } else {
                    // A fetched id missing from the loaded teams leaves the current team
                    // unchanged.
                    teams?.find { it.teamId == fetchedTeamId }?.let {
                        // Checked again inside the coroutine because a switchTeam call may have
                        // set the flag after the check on entry.
                        if (!isChangingTeam && isSignedIn) {
                            setChangingTeam(true)
                            ownsChange = true
                            setChangingTeam(it)
                            
                            // Pauses 500 ms before the session check. The session is refreshed
                            // before the current team is updated and the team-change time is
                            // recorded.
                            delay(500)
                            identityRepository.checkSession(true)
                            teamsManager.updateCurrentTeam()
                            teamsManager.updateTeamChangeTime()

                            // Notify subscribers that there is no change of
                            // teams anymore
                            setChangingTeam(false)
                            setChangingTeam(null)
                            setChangingTeam(false)

                            return@launch
                        }
                    }
                }
            }

            // Reached when either id is missing, the ids match, or the fetched team is not in the
            // list. Only the Boolean flag is reset here, and only when this coroutine set it.
            if (ownsChange) setChangingTeam(false)
        }
    }
    // endregion

    // region Switch team
    /**
     * Switches the user to a different team.
     * 
     * Process:
     * 1. Validates user authentication status
     * 2. Switches the team through the teams manager
     * 3. Notifies dependent components of the team change, or shows an error
     * 
     * @param newTeam The team to switch to
     * @param force Forces switch even if already on same team
     */
    fun switchTeam(newTeam: TeamUser, force: Boolean = false) {
        // Calls made while a switch is in progress are dropped, not queued.
        if (isChangingTeam) return

        if (!isSignedIn) {
            toastUtils.showToast(R.string.upload_media_disabled_due_session_check)
            return
        }
        
        // The previous switch job is cancelled even if this call then returns because the team is
        // unchanged.
        cancelSwitchTeam()
        
        // Prevent unnecessary team switches
        val userTeamId = userRepository.user?.activeTeamAndCompany?.teamId
        // With no known user the ids cannot match, so the switch goes ahead.
        if (userTeamId == newTeam.teamId && !force) return
        
        setChangingTeam(true)
        setChangingTeam(newTeam.copy())

        // A thrown failure only resets the state, without showing a toast.
        switchTeamJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->
            // Reset team change state on failure
            setChangingTeam(false)
            setChangingTeam(null)
        }) {
            val userResult = teamsManager.switchTeamFlow(newTeam)
            
            // A null result means the switch failed and shows an error toast; otherwise the team
            // name is posted.
            userResult?.let {
                switchTeamFinished.postValue(newTeam.teamName)
            } ?: run {
                toastUtils.showToast(R.string.change_team_error)
            }

            setChangingTeam(false)
            setChangingTeam(null)
            Timber.tag(TAG).i("switchTeam: switched to ${newTeam.teamName}")
        }
    }
    
    private fun cancelSwitchTeam() {
        switchTeamJob.cancelCoroutine()
        switchTeamJob = null
    }
    
    /**
     * Clears all team data when user logs out.
     */
    fun onSignedOut(): Job {
        // Returns the job so the caller can wait until the teams are cleared.
        return ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ ->}) {
            teamsManager.clearTeams()
        }
    }
    // endregion
}
