/*
 * Keeps the user's team list and active team in memory, mirrors both into state flows, and syncs
 * them with a remote service and a local database. Team lists come from the database
 * (getCachedTeams) or the network (getTeams, which also saves them to the database). The active
 * team is then found by matching the cached user's active team id against that list. A switch
 * posts the target id with the session tokens, refreshes the session and user, finds the current
 * team again and stamps the change time, which fires a one-shot event. Most suspend methods run
 * their work in a child coroutine under supervisorScope with an empty exception handler, so
 * failures are swallowed and the method returns its default value.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.analytics.mixpanel.MixpanelAnalyticsTracker
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.cachedUser
import com.dorsalix.icarus.core_database.models.toModel
import com.dorsalix.icarus.core_database.use_case.TeamsDBUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.SwitchTeamBody
import com.dorsalix.icarus.core_models.rest.SwitchTeamResponse
import com.dorsalix.icarus.core_models.rest.TeamUser
import com.dorsalix.icarus.feature_aws.IdentityRepository
import com.dorsalix.icarus.feature_team_switch.GetTeamsUseCase
import com.dorsalix.icarus.feature_team_switch.SwitchTeamUseCase
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Class and functions for managing teams.
 */
class TeamsManager(
    internal val getTeamsUseCase: GetTeamsUseCase,
    internal val switchTeamUseCase: SwitchTeamUseCase,
    internal val teamsDBUseCase: TeamsDBUseCase,
    private val dataStoreRepository: DataStoreRepository,
    private val identityRepository: IdentityRepository,
    private val userRepository: AutoflyUserRepository,
    private val eventsManager: AutoflyEventsManager,
    private val mixpanelTracker: MixpanelAnalyticsTracker
) : BaseManager() {

    var teams: List<TeamUser>? = null
        private set

    /**
     * Updates the property and the flow together so collectors and direct readers always agree.
     */
    internal fun setTeams(value: List<TeamUser>?) {
        teams = value
        _teamsFlow.value = value
    }

    private val _teamsFlow = MutableStateFlow<List<TeamUser>?>(teams)
    val teamsFlow = _teamsFlow.asStateFlow()

    var currentTeam: TeamUser? = null
        private set(value) {
            // TeamChanged is sent only when both the old and new values are non-null and their ids
            // differ, so going from null or to null sends nothing.
            field?.let {
                value?.apply {
                    //if team is changed, we need to send an event
                    if (it.teamId != teamId) {
                        eventsManager.provideEvent(AutoflyEvent.TeamChanged(this))
                    }
                }
            }
            field = value
            _currentTeamFlow.value = value
            // Runs on every assignment, including null, so after clearTeams both super properties
            // are registered as null.
            mixpanelTracker.registerSuperProperties(
                mapOf("company_name" to value?.companyName, "team_name" to value?.teamName)
            )
        }

    /**
     * The initializer of currentTeam writes the backing field without calling the setter, so this
     * flow not yet existing at that point causes no failure.
     */
    private val _currentTeamFlow = MutableStateFlow(currentTeam)
    val currentTeamFlow = _currentTeamFlow.asStateFlow()

    var teamChangeTime: Long? = null
        private set(value) {
            field = value
            // Setting null emits nothing; with no replay and one extra slot, an emission is lost
            // if nobody is collecting, and tryEmit drops it if the slot is full.
            value?.let { _teamChangedEvent.tryEmit(Unit) }
        }
    private val _teamChangedEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val teamChangeEvent = _teamChangedEvent.asSharedFlow()

    // Region: Fetch Teams

    /**
     * Get Current Team Id
     */
    suspend fun currentTeamId(): String? {
        return dataStoreRepository.cachedUser()?.activeTeamAndCompany?.teamId
    }

    /**
     * Get Cached Teams
     */
    suspend fun getCachedTeams(): List<TeamUser> {
        //use supervisorScope and CoroutineExceptionHandler to ignore exceptions.
        var cachedTeams: List<TeamUser> = emptyList()
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        // supervisorScope waits for the child, so cachedTeams is already assigned on success; on
        // any failure the empty list is returned and state is left as it was.
        supervisorScope {
            launch(exceptionHandler) {
                val teamsFromDB = teamsDBUseCase.getTeams().map { it.toModel() }
                setTeams(teamsFromDB)
                // Must follow setTeams because it searches the freshly set teams list.
                updateCurrentCachedTeam()
                cachedTeams = teamsFromDB
            }
        }
        return cachedTeams
    }

    /**
     * Get Available Teams
     */
    suspend fun getTeams(): List<TeamUser>? {
        //use supervisorScope and CoroutineExceptionHandler to ignore exceptions.
        var teams: List<TeamUser>? = emptyList()
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        supervisorScope {
            launch(exceptionHandler) {
                val fetchedTeams = getTeamsUseCase.execute()
                setTeams(fetchedTeams)

                // A null fetch clears the database to an empty list; if saving throws, memory is
                // already updated but the empty default is returned.
                teamsDBUseCase.saveTeams(fetchedTeams ?: emptyList())
                teams = fetchedTeams
            }
        }
        return teams
    }
    // Region: Fetch Teams END

    // Region: Switch Team
    suspend fun updateCurrentTeam() {
        val teamId = currentTeamId()
        // If there is no cached id or no team matches, currentTeam becomes null.
        currentTeam = teams?.find { it.teamId == teamId }
    }

    internal suspend fun updateCurrentCachedTeam() {
        val teamId = currentTeamId()
        currentTeam = teams?.find { it.teamId == teamId }
    }

    /**
     * Switch to another team
     */
    suspend fun switchTeamFlow(newTeam: TeamUser): String? {
        val teamId = newTeam.teamId
        // Missing tokens end the switch with null before any request is made.
        val authToken = identityRepository.authToken ?: return null
        val refreshToken = identityRepository.authRefreshToken ?: return null

        val body = SwitchTeamBody(teamId, authToken, refreshToken)
        val result = switchTeam(body) ?: return null
        identityRepository.checkSession(true)

        // Runs before updateCurrentTeam, which reads the active id from the cached user through
        // currentTeamId.
        userRepository.updateCurrentTeam(result.updatedUser?.activeTeamAndCompany?.teamId)
        updateCurrentTeam()
        // Stamped last so teamChangeEvent collectors see the new currentTeam.
        updateTeamChangeTime()

        // Returns the requested team's name, not one taken from the response.
        return newTeam.teamName
    }

    fun updateTeamChangeTime() {
        teamChangeTime = System.currentTimeMillis()
    }

    private suspend fun switchTeam(body: SwitchTeamBody): SwitchTeamResponse? {
        //use supervisorScope and CoroutineExceptionHandler to ignore exceptions.
        var response: SwitchTeamResponse? = null
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        supervisorScope {
            launch(exceptionHandler) {
                response = switchTeamUseCase.execute(body)
            }
        }
        return response
    }
    // Region: Switch Team END

    suspend fun clearTeams() {
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        supervisorScope {
            launch(exceptionHandler) {
                // A failed delete is ignored and memory is cleared regardless.
                teamsDBUseCase.deleteTeams()
            }
        }

        setTeams(null)
        // Setting null sends no TeamChanged event.
        currentTeam = null
    }

    suspend fun getTeamById(id: String?): TeamUser? {
        var selectedTeam: TeamUser? = null
        val exceptionHandler = CoroutineExceptionHandler { _, _ -> }
        supervisorScope {
            launch(exceptionHandler) {
                val teamFromMemory = teams?.find { it.teamId == id }
                if (teamFromMemory == null) {
                    // Falls back to the database, which also replaces teams and currentTeam as a
                    // side effect; a null id matches only a team whose teamId is null.
                    val teamsFromRoom = getCachedTeams()
                    selectedTeam = teamsFromRoom.find { it.teamId == id }
                } else {
                    selectedTeam = teamFromMemory
                }
            }
        }
        return selectedTeam
    }
}
