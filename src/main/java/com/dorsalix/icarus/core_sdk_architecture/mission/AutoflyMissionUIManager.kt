/*
 * Keeps the mission screen's UI state and changes it in response to view callbacks, flight-path
 * events and mission status changes. The state is published through a StateFlow, and one-shot sort
 * and type events go through a buffered channel. The fragment lifecycle observer drives setup and
 * teardown: ON_CREATE starts collecting mission status, which recomputes the screen and records a
 * confirmed start, and ON_DESTROY cancels the scopes. Every state change goes through the uiState
 * setter. Cancellable timer jobs hide the start slider after 8 s without interaction, hide the
 * stop confirmation after 8 s, and mark the mission as started 5 s after a start event.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.useTasks
import com.dorsalix.icarus.core_models.local.FlightTasksUIType
import com.dorsalix.icarus.core_models.local.MissionSortType
import com.dorsalix.icarus.core_models.local.MissionStatus
import com.dorsalix.icarus.core_models.local.mission.FlightPathState
import com.dorsalix.icarus.core_models.local.mission.MissionUIScreen
import com.dorsalix.icarus.core_models.local.mission.MissionUIState
import com.dorsalix.icarus.core_models.local.toScreen
import com.dorsalix.icarus.core_sdk_architecture.CompanyRepository
import com.dorsalix.icarus.core_sdk_architecture.flight_path.FlightPathEvent
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class AutoflyMissionUIManager(
    private val companyRepository: CompanyRepository,
    private val missionStatusManager: AutoflyMissionStatusManager
) : BaseManager() {

    /**
     * Set only while the start slider job is active; the slider loop reads it, clears it and
     * restarts its 8 s countdown.
     */
    private var userInteractionHappened = false

    private val _uiStateFlow = MutableStateFlow(MissionUIState())
    /**
     * The setter is the single place that writes the StateFlow, so the getter and the flow always
     * hold the same value.
     */
    var uiState: MissionUIState = _uiStateFlow.value
        set(value) {
            // A state flagged as starting too long is rewritten to "not starting, started after
            // start event", so the UI stops waiting whichever caller produced it.
            field = if (value.isMissionStartingTooLong) {
                value.copy(
                    isMissionStarting = false,
                    isStartedAfterStartEvent = true
                )
            } else {
                value
            }
            // Emitted after the field is stored; StateFlow ignores a value equal to the current
            // one, so unchanged copies cause no recollection.
            _uiStateFlow.value = field
        }
    val uiStateFlow = _uiStateFlow.asStateFlow()

    /**
     * The buffered channel lets send complete without waiting for a collector until the buffer
     * fills; receiveAsFlow hands each event to only one collector.
     */
    private val _uiEvent = Channel<UIEvent>(Channel.BUFFERED)
    val uiEvent = _uiEvent.receiveAsFlow()

    /**
     * Reset to (0, 0) whenever the sort or task type changes, so the list restarts at the top.
     */
    var scrollState = ScrollState(position = 0, offset = 0)
    /**
     * Derived from the current tasksUIType, so it follows type changes made by
     * onFlightTaskTypeChange, onJobSelected and flight-path events.
     */
    val defaultSelectMissionsScreen get() = uiState.tasksUIType.toScreen()

    /**
     * Lazy, so the same observer instance is returned each time and can be added to and removed
     * from a lifecycle.
     */
    val fragmentLifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> init()
                Lifecycle.Event.ON_DESTROY -> destroy()
                else -> {}
            }
        }
    }

    /**
     * Makes the default screen choice in onMissionViewOpen happen only on the first open; later
     * opens keep the last screen and type.
     */
    private var firstDefaultScreenApplied = false
    var isScrollRestored = false
    var favoriteToggledIdDetails = false

    /**
     * Each timer job is kept so it can be cancelled before a relaunch or when its action is
     * cancelled.
     */
    private var startWaitingJob: Job? = null
    private var hideStopJob: Job? = null
    private var hideSliderJob: Job? = null
    private var companyCheckJob: Job? = null

    private val isCompanyUsingFlightTasks: Boolean
        get() = companyRepository.company.useTasks()

    fun isShowingFlightTasks(): Boolean = uiState.isUsingFlightTasks

    ////////////////////////////////////////////////
    /// PRIVATE
    ////////////////////////////////////////////////

    private fun init() {
        // Each status emission first recomputes the screen with no requested target, then records
        // a confirmed start; the empty catch stops collection silently on error.
        missionStatusManager.missionStatusFlow.onEach { status ->
            updateUIScreen()
            handleMissionStatusChangedExecuting(status)
        }.catch {
        }.launchIn(defaultCoroutineScope)
    }

    private fun destroy() {
        cancelScopes()
    }

    ////////////////////////////////////////////////
    /// PUBLIC
    ////////////////////////////////////////////////

    fun onMissionViewOpen() {
        val isUsingFlightTasks = isCompanyUsingFlightTasks
        uiState = uiState.copy(
            missionViewOpened = true,
            screen = if (firstDefaultScreenApplied) {
                uiState.screen
            } else {
                // Priority: a flight path in progress gives SELECT_SI, then a company using tasks
                // gives TASKS, otherwise SELECT_WAYPOINTS; tasksUIType below follows the same
                // order.
                when {
                    uiState.flightPathState.inProgress -> MissionUIScreen.SELECT_SI
                    isCompanyUsingFlightTasks -> MissionUIScreen.TASKS
                    else -> MissionUIScreen.SELECT_WAYPOINTS
                }
            },
            tasksUIType = if (firstDefaultScreenApplied) {
                uiState.tasksUIType
            } else {
                when {
                    uiState.flightPathState.inProgress -> FlightTasksUIType.SMART_INSPECT
                    isCompanyUsingFlightTasks -> FlightTasksUIType.TASKS
                    else -> FlightTasksUIType.WAYPOINTS
                }
            },
            isUsingFlightTasks = isUsingFlightTasks,
            isExecutingViewVisible = false
        )
        if (!firstDefaultScreenApplied) firstDefaultScreenApplied = true

        // Keeps isUsingFlightTasks in step with company changes while the view is open; the job is
        // cancelled in onMissionViewClosed.
        companyCheckJob = companyRepository.companyFlow
            .onEach { company ->
                uiState = uiState.copy(
                    isUsingFlightTasks = company.useTasks()
                )
            }.catch {
            }.launchIn(defaultCoroutineScope)
    }

    fun onMissionViewClosed() {
        uiState = uiState.copy(
            missionViewOpened = false
        )
        companyCheckJob.cancelCoroutine()
        companyCheckJob = null
    }

    fun handleBackClick() {
        // Back from DETAILS_CONFIG returns to DETAILS, and from any other screen to the default
        // selection screen; updateUIScreen still forces EXECUTING during a mission.
        updateUIScreen(when (uiState.screen) {
            MissionUIScreen.DETAILS_CONFIG -> MissionUIScreen.DETAILS
            else -> defaultSelectMissionsScreen
        })
    }

    /**
     * Blocked while starting or restarting, so the details stay visible during those steps.
     */
    fun disableMissionInfo() {
        //Do not allow changing if flight is starting or is restarted
        if (uiState.isMissionStarting || uiState.isRestartingMission) return
        updateUIScreen(defaultSelectMissionsScreen)
    }

    fun handleOpenMissionInfo() {
        updateUIScreen(MissionUIScreen.DETAILS)
    }

    fun handleEditMissionConfigClick() {
        //Do not allow changing if flight is starting
        if (uiState.isMissionStarting) return
        updateUIScreen(MissionUIScreen.DETAILS_CONFIG)
    }

    /**
     * Screen precedence: a started or restarting mission always gives EXECUTING, even over a
     * requested screen. Otherwise the order is the requested screen, then DETAILS while starting,
     * then SELECT_SI while a path is in progress, then the default screen if EXECUTING is stale,
     * else the current screen. For example, handleOpenMissionInfo during a started mission leaves
     * EXECUTING. The obstacle error survives only while the mission is paused.
     */
    fun updateUIScreen(uiStateToSet: MissionUIScreen? = null) {
        val missionStatus = missionStatusManager.missionStatus
        uiState = uiState.copy(
            screen = if (missionStatus.isStarted || uiState.isRestartingMission) {
                MissionUIScreen.EXECUTING
            } else {
                when {
                    uiStateToSet != null -> uiStateToSet
                    uiState.isMissionStarting -> MissionUIScreen.DETAILS
                    uiState.flightPathState.inProgress -> MissionUIScreen.SELECT_SI
                    uiState.screen == MissionUIScreen.EXECUTING && !missionStatus.isStarted -> defaultSelectMissionsScreen
                    else -> uiState.screen
                }
            },
            isObstacleInterruptedError = if (missionStatus.isPaused) {
                uiState.isObstacleInterruptedError
            } else false
        )
    }

    fun onSortTypeChange(sortType: MissionSortType) {
        uiState = uiState.copy(
            sortType = sortType
        )

        // send can suspend, so it runs in a coroutine to keep this method non-suspending.
        defaultCoroutineScope.launch {
            _uiEvent.send(UIEvent.SORT_TYPE)
        }

        onScrollPositionUpdated(0, 0)
    }

    /**
     * Switching type clears the job selection so an old job filter does not carry over.
     */
    fun onFlightTaskTypeChange(flightTasksUIType: FlightTasksUIType) {
        uiState = uiState.copy(
            screen = flightTasksUIType.toScreen(),
            tasksUIType = flightTasksUIType,
            selectedJobId = null,
            selectedJobName = null
        )

        defaultCoroutineScope.launch {
            _uiEvent.send(UIEvent.MISSION_TYPE)
        }

        onScrollPositionUpdated(0, 0)
    }

    fun onJobSelected(jobId: String?, jobName: String?) {
        // Selecting the already selected job, including null again, does nothing and sends no
        // event.
        if (jobId == uiState.selectedJobId) return

        val currentJobId = uiState.selectedJobId
        // Example: on TASKS with job "a" selected, passing null goes to TEAM_JOBS with type JOBS;
        // on TEAM_JOBS, passing a job id goes to TASKS with type TASKS; otherwise the screen is
        // kept.
        val screen: MissionUIScreen = when {
            uiState.screen == MissionUIScreen.TASKS && currentJobId != null && jobId == null -> {
                MissionUIScreen.TEAM_JOBS
            }
            uiState.screen == MissionUIScreen.TEAM_JOBS && jobId != null -> {
                MissionUIScreen.TASKS
            }
            else -> uiState.screen
        }
        val type = when (screen) {
            MissionUIScreen.TASKS -> FlightTasksUIType.TASKS
            MissionUIScreen.TEAM_JOBS -> FlightTasksUIType.JOBS
            else -> uiState.tasksUIType
        }
        uiState = uiState.copy(
            selectedJobId = jobId,
            selectedJobName = jobName,
            tasksUIType = type
        )
        // Routed through updateUIScreen so a running mission still shows EXECUTING.
        updateUIScreen(screen)

        defaultCoroutineScope.launch {
            _uiEvent.send(UIEvent.MISSION_TYPE)
        }
    }

    fun onFlightPathStateChange(state: FlightPathState) {
        uiState = uiState.copy(flightPathState = state)
    }

    fun onFlightPathEvent(event: FlightPathEvent) {
        when (event) {
            // A started flight path switches to the smart-inspect screen and ends the starting
            // state.
            FlightPathEvent.STARTED -> {
                uiState = uiState.copy(
                    screen = FlightTasksUIType.SMART_INSPECT.toScreen(),
                    tasksUIType = FlightTasksUIType.SMART_INSPECT,
                    isMissionStarting = false
                )
                defaultCoroutineScope.launch {
                    _uiEvent.send(UIEvent.MISSION_TYPE)
                }
            }
            FlightPathEvent.START_ERROR -> {
                uiState = uiState.copy(
                    isMissionStarting = false
                )
                defaultCoroutineScope.launch {
                    _uiEvent.send(UIEvent.MISSION_TYPE)
                }
            }
            else -> {}
        }
    }

    fun handleShowMissionConfirmEvent() {
        hideSliderJob.cancelCoroutine()
        // The empty handler swallows failures; if the job is cancelled, the cancel path hides the
        // slider itself.
        hideSliderJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            uiState = uiState.copy(
                isStartConfirmationVisible = true
            )
            var time = 0L
            val divider = 500L
            // Hide the confirm slider after 8 seconds without user interaction
            while (time < 8000L) {
                if (userInteractionHappened) {
                    userInteractionHappened = false
                    time = 0L
                } else {
                    time += divider
                }
                delay(divider)
            }
            uiState = uiState.copy(
                isStartConfirmationVisible = false
            )
        }
    }

    /**
     * Marks the start time and then reuses the cancel path to stop the slider timer and clear the
     * interaction flag.
     */
    fun handleMissionConfirmedEvent() {
        uiState = uiState.copy(
            isMissionStarting = true,
            startMissionEventTime = System.currentTimeMillis(),
            isStartConfirmationVisible = false
        )
        handleCancelMissionConfirmEvent()
    }

    fun handleCancelMissionConfirmEvent() {
        hideSliderJob.cancelCoroutine()
        hideSliderJob = null
        userInteractionHappened = false
        uiState = uiState.copy(
            isStartConfirmationVisible = false
        )
    }

    fun handleMissionConfirmUserInteraction() {
        // Only flags while the slider timer runs, so a stale interaction cannot extend a later
        // slider.
        if (hideSliderJob?.isActive == true) {
            userInteractionHappened = true
        }
    }

    fun handleShowMissionExecutingView() {
        uiState = uiState.copy(
            isExecutingViewVisible = true
        )
    }

    fun handleHideMissionExecutingView() {
        uiState = uiState.copy(
            isExecutingViewVisible = false
        )
    }

    /**
     * Cancels any running timer first, so repeated taps restart the full 8 s.
     */
    fun handleShowMissionStopConfirm() {
        handleCancelMissionStopConfirmEvent()
        hideStopJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            uiState = uiState.copy(
                isStopConfirmationVisible = true
            )
            delay(8000L)
            uiState = uiState.copy(
                isStopConfirmationVisible = false
            )
        }
    }

    fun handleCancelMissionStopConfirmEvent() {
        hideStopJob.cancelCoroutine()
        hideStopJob = null
        uiState = uiState.copy(
            isStopConfirmationVisible = false
        )
    }

    /**
     * If the status is not yet started, the UI assumes success after 5 s; an earlier started
     * status cancels this wait through handleMissionStatusChangedExecuting.
     */
    fun handleMissionSuccessStartedMission() {
        val started = missionStatusManager.missionStatus.isStarted
        uiState = uiState.copy(
            isStartedAfterStartEvent = started
        )
        if (!started) {
            cancelStartWaitingJob()
            startWaitingJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                delay(5 * 1000L)
                uiState = uiState.copy(
                    isStartedAfterStartEvent = true
                )
            }
        }
    }

    fun onScrollPositionUpdated(position: Int, offset: Int) {
        scrollState = ScrollState(position, offset)
    }

    ////////////////////////////////////////////////
    /// PRIVATE
    ////////////////////////////////////////////////

    private fun handleMissionStatusChangedExecuting(status: MissionStatus) {
        // Acts only on the first started status after a start event; later emissions return early.
        if (!status.isStarted || uiState.isStartedAfterStartEvent) return
        uiState = uiState.copy(
            isStartedAfterStartEvent = true
        )
        cancelStartWaitingJob()
    }

    private fun cancelStartWaitingJob() {
        startWaitingJob.cancelCoroutine()
        startWaitingJob = null
    }
}
