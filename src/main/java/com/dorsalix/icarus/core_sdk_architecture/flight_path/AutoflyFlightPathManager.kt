/*
 * Coordinates choosing, starting and stopping a manual flight task's flight path, and loads the
 * recorded flight history of the selected task. Every assignment to state goes through its private
 * setter, which passes the value to the mission UI manager and then to stateFlow. User-facing text
 * goes out on messageFlow, and lifecycle events go to eventsFlow, uiManager and eventsManager.
 * Start and stop update state first, then send task requests to the repository on the IO scope;
 * failures of those requests are swallowed. A start needs no flight in progress, no geofence error
 * and a selected manual task.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_path

import android.app.Application
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.extensions.geofenceStartErrorNameRes
import com.dorsalix.icarus.core_common.extensions.isFlightHistorySupported
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.flight_record.FlightPathHistoryWithRoute
import com.dorsalix.icarus.core_models.local.mission.FlightPathExecutingState
import com.dorsalix.icarus.core_models.local.mission.FlightPathState
import com.dorsalix.icarus.core_models.rest.FlightTask
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import com.dorsalix.icarus.core_sdk_architecture.AutoflyFlightTasksRepository
import com.dorsalix.icarus.core_sdk_architecture.R
import com.dorsalix.icarus.core_sdk_architecture.flight_record.AutoflyFlightDataProvider
import com.dorsalix.icarus.core_sdk_architecture.mission.AutoflyMissionUIManager
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class AutoflyFlightPathManager(
    private val context: Application,
    private val flightTasksRepository: AutoflyFlightTasksRepository,
    private val uiManager: AutoflyMissionUIManager,
    private val eventsManager: AutoflyEventsManager,
    private val flightDataProvider: AutoflyFlightDataProvider,
    private val dataStoreRepository: DataStoreRepository,
    private val geofenceManager: AutoflyTaskGeofencingManager,
) : BaseManager() {

    /**
     * The initializer writes the backing field directly, so the setter does not run before
     * _stateFlow is created further down. Later assignments update the field, then notify
     * uiManager, then publish to the flow, in that order.
     */
    var state: FlightPathState = FlightPathState()
        private set(value) {
            field = value
            uiManager.onFlightPathStateChange(value)
            _stateFlow.update { value }
        }
    private val _stateFlow: MutableStateFlow<FlightPathState> = MutableStateFlow(state)
    val stateFlow: StateFlow<FlightPathState> = _stateFlow.asStateFlow()

    /**
     * With no replay and one extra buffer slot, tryEmit does not suspend. A message is dropped
     * when nobody collects, or when a collector has not yet taken the previous one. eventsFlow
     * below behaves the same way.
     */
    private val _messageFlow: MutableSharedFlow<String> =
        MutableSharedFlow(replay = 0, extraBufferCapacity = 1)
    val messageFlow: SharedFlow<String> = _messageFlow.asSharedFlow()

    private val _eventsFlow: MutableSharedFlow<FlightPathEvent> =
        MutableSharedFlow(replay = 0, extraBufferCapacity = 1)
    val eventsFlow: SharedFlow<FlightPathEvent> = _eventsFlow.asSharedFlow()

    /**
     * Null means no history is loaded or the task does not support it. A list means at least the
     * local history has arrived.
     */
    private val _flightPathRoutesFlow: MutableStateFlow<List<FlightPathHistoryWithRoute>?> =
        MutableStateFlow(null)
    val flightPathRoutesFlow: StateFlow<List<FlightPathHistoryWithRoute>?> =
        _flightPathRoutesFlow.asStateFlow()

    var targetIndex: Int? = null
        private set(value) {
            field = value
            _targetIndexFlow.update { value }
        }
    private val _targetIndexFlow: MutableStateFlow<Int?> = MutableStateFlow(targetIndex)
    val targetIndexFlow: StateFlow<Int?> = _targetIndexFlow.asStateFlow()

    /**
     * Holds only the latest lookup by id, so a quick run of selections resolves only the last id.
     */
    private var taskSelectionJob: Job? = null
    private var historyLoadingJob: Job? = null

    /**
     * History loads for any supported task, but only a manual task becomes the selected path. A
     * null or non-manual task clears the selection when no flight is in progress.
     */
    fun onTaskSelected(task: FlightTask?) {
        onTaskSelectedStartLoadingHistory(task)

        val selectedManualTask = if (task?.isManual == true) task else null
        onFlightPathSelected(selectedManualTask)
    }

    /**
     * Resolves the id from the repository cache on the default scope. A null id passes a null task
     * on, which clears the selection and the history.
     */
    fun onTaskSelected(taskId: String?) {
        taskSelectionJob.cancelCoroutine()
        taskSelectionJob = defaultCoroutineScope.launch(defExpHandler) {
            val task = taskId?.let { flightTasksRepository.getCachedTaskById(it) }
            onTaskSelected(task)
        }
    }

    /**
     * While a flight is in progress this does nothing, so the running path and its history are
     * kept.
     */
    fun handleOnMissionSelectedEvent() {
        if (!state.inProgress) {
            state = FlightPathState()

            stopLoadingHistory()
            _flightPathRoutesFlow.update { null }
        }
    }

    fun updateSelectedTaskHistory(task: FlightTask?) {
        onTaskSelectedStartLoadingHistory(task)
    }

    /**
     * If no flight is in progress, the selection is replaced, and a null or non-manual task clears
     * it; only a manual task raises FlightPathSelected. During a flight, picking a manual task
     * only emits an error message, and anything else is ignored.
     */
    private fun onFlightPathSelected(task: FlightTask?) {
        when {
            // change path
            !state.inProgress -> {
                val manualTask = task?.takeIf { it.isManual }
                manualTask?.let { eventsManager.provideEvent(AutoflyEvent.FlightPathSelected(it)) }

                state = state.copy(
                    selectedFlightPath = manualTask
                )
            }

            // flight in progress
            task?.isManual == true -> {
                val message = context.getString(R.string.error_select_flight_task_in_progress)
                _messageFlow.tryEmit(message)
            }
        }
    }

    /**
     * Unsupported or null tasks clear any loaded history, so routes from a previous task do not
     * stay on screen.
     */
    private fun onTaskSelectedStartLoadingHistory(task: FlightTask?) {
        if (task != null && isFlightHistorySupported(task)) {
            loadFlightPathHistory(task)
        } else {
            stopLoadingHistory()
            _flightPathRoutesFlow.update { null }
        }
    }

    private fun loadFlightPathHistory(task: FlightTask) {
        stopLoadingHistory()

        // A failure in either fetch ends the job quietly. The flow keeps whatever it held at that
        // point, and no FlightPathHistoryLoaded event is sent.
        val exceptionHandler = CoroutineExceptionHandler { _, _ ->
            // errors while loading the history are ignored
        }
        historyLoadingJob = ioCoroutineScope.launch(exceptionHandler) {
            val taskId = task.id
            val localHistory = flightDataProvider.getFlightPathHistory(taskId)
            // Local routes are published first. Remote routes are then appended, for example 3
            // local plus 2 remote gives 5, and the event reports 5. With null local history, the
            // result is the remote list alone.
            _flightPathRoutesFlow.update { localHistory }
            val remoteHistory = flightDataProvider.getRemoteFlightPathHistory(taskId)
            remoteHistory?.let { apiHistory ->
                _flightPathRoutesFlow.update { (it ?: emptyList()) + apiHistory }
            }

            eventsManager.provideEvent(
                AutoflyEvent.FlightPathHistoryLoaded(taskId, _flightPathRoutesFlow.value?.size ?: 0)
            )
        }
    }

    /**
     * Cancels any running load and clears the published routes, so a new load starts from null.
     */
    private fun stopLoadingHistory() {
        historyLoadingJob?.let { it.cancelCoroutine() }
        historyLoadingJob = null
        _flightPathRoutesFlow.update { null }
    }

    fun startFlightPath(
        withMessageNotification: Boolean = true,
    ) {
        if (state.inProgress) {
            if (withMessageNotification) {
                val message = context.getString(R.string.error_start_flight_task_in_progress)
                _messageFlow.tryEmit(message)
            }
            return
        } else {
            // A geofence status that maps to an error name blocks the start. It reports an event
            // and a message even when withMessageNotification is false.
            val nameRes = geofenceManager.status.geofenceStartErrorNameRes()
            if (nameRes != null) {
                eventsManager.provideEvent(AutoflyEvent.FlightPathGeofenceBlocked(context.getString(nameRes)))
                _messageFlow.tryEmit(context.getString(nameRes))
                return
            }
        }

        // Runs before the selected-path check, so the mission confirmation still happens when no
        // path is selected.
        uiManager.handleMissionConfirmedEvent()

        val flightPath = state.selectedFlightPath ?: return

        state = state.copy(executingState = FlightPathExecutingState.STARTING)

        // Handles failures of the launched block below; the task requests inside it have their own
        // handlers. It clears executingState, but a selectedFlightPath already set to IN_PROGRESS
        // stays.
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            uiManager.onFlightPathEvent(FlightPathEvent.START_ERROR)
            _eventsFlow.tryEmit(FlightPathEvent.START_ERROR)
            eventsManager.provideEvent(
                AutoflyEvent.TaskFlightPathFailed(
                    taskId = state.selectedFlightPath?.id,
                    phase = "start",
                    error = exception::class.simpleName
                )
            )
            if (withMessageNotification) {
                val message = context.getString(R.string.error_happened)
                _messageFlow.tryEmit(message)
            }
            state = state.copy(executingState = null)
        }
        ioCoroutineScope.launch(exceptionHandler) {
            // The local state is set to IN_PROGRESS before any request is sent, so the UI shows
            // the start even if the requests later fail.
            state = state.copy(
                selectedFlightPath = flightPath.copy(status = UserTaskStatus.IN_PROGRESS),
                executingState = FlightPathExecutingState.IN_PROGRESS
            )
            uiManager.onFlightPathEvent(FlightPathEvent.STARTED)
            _eventsFlow.tryEmit(FlightPathEvent.STARTED)
            eventsManager.provideEvent(AutoflyEvent.FlightPathStarted(state.selectedFlightPath))

            if (withMessageNotification) {
                val message = context.getString(R.string.flight_path_started)
                _messageFlow.tryEmit(message)
            }

            // Each request runs in its own supervisorScope and is joined. They therefore run one
            // after another, assign first, and one failing cancels neither the other nor the outer
            // job.
            if (flightPath.assignedId == null) {
                //independent of other requests
                supervisorScope {
                    // a failed request is ignored
                    launch(CoroutineExceptionHandler { _, _ -> }) {
                        flightTasksRepository.assignTaskToUser(flightPath)
                    }.join()
                }
            }

            // Checks the status captured before the local copy, so the status request is skipped
            // only when the task was already IN_PROGRESS.
            if (flightPath.status != UserTaskStatus.IN_PROGRESS) {
                //independent of other requests
                supervisorScope {
                    // a failed request is ignored
                    launch(CoroutineExceptionHandler { _, _ -> }) {
                        flightTasksRepository.changeTaskStatus(flightPath, UserTaskStatus.IN_PROGRESS)
                    }.join()
                }
            }
        }
    }

    fun stopFlightPath(
        withStatus: UserTaskStatus,
        withMessageNotification: Boolean = true
    ) {
        // Outside a flight, a stop only clears executingState, which ends a pending STARTING or
        // STOPPING.
        if (!state.inProgress) {
            state = state.copy(executingState = null)
            return
        }
        val flightPath = state.selectedFlightPath ?: return
        state = state.copy(executingState = FlightPathExecutingState.STOPPING)

        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            uiManager.onFlightPathEvent(FlightPathEvent.STOP_ERROR)
            _eventsFlow.tryEmit(FlightPathEvent.STOP_ERROR)
            eventsManager.provideEvent(
                AutoflyEvent.TaskFlightPathFailed(
                    taskId = state.selectedFlightPath?.id,
                    phase = "stop",
                    error = exception::class.simpleName
                )
            )
            if (withMessageNotification) {
                val message = context.getString(R.string.error_happened)
                _messageFlow.tryEmit(message)
            }
            // Even on failure the local path takes withStatus, matching the success path.
            state = state.copy(
                executingState = null,
                selectedFlightPath = flightPath.copy(status = withStatus)
            )
        }
        ioCoroutineScope.launch(exceptionHandler) {
            state = state.copy(
                executingState = null,
                selectedFlightPath = flightPath.copy(status = withStatus)
            )
            uiManager.onFlightPathEvent(FlightPathEvent.STOPPED)
            _eventsFlow.tryEmit(FlightPathEvent.STOPPED)

            if (withMessageNotification) {
                val message = context.getString(stopMessageRes(withStatus))
                _messageFlow.tryEmit(message)
            }

            eventsManager.provideEvent(AutoflyEvent.FlightPathFinished(state.selectedFlightPath))

            // The change is sent only when the original status is known and differs. IN_PROGRESS
            // stopped as COMPLETED sends it; a null original status sends nothing.
            if (flightPath.status != null && flightPath.status != withStatus) {
                //independent of other requests
                supervisorScope {
                    // a failed request is ignored
                    launch(CoroutineExceptionHandler { _, _ -> }) {
                        flightTasksRepository.changeTaskStatus(flightPath, withStatus)
                    }.join()
                }
            }

            // Stopping with IN_PROGRESS stores the task id in the data store.
            if (withStatus == UserTaskStatus.IN_PROGRESS) {
                updateLastFlightPathInProgressId(flightPath.id)
            }
        }
    }

    /**
     * COMPLETED, FAILED and IN_PROGRESS have their own texts; any other status gets the generic
     * stopped message.
     */
    private fun stopMessageRes(status: UserTaskStatus): Int {
        return when (status) {
            UserTaskStatus.COMPLETED -> R.string.flight_path_completed
            UserTaskStatus.FAILED -> R.string.flight_path_stopped_marked_failed
            UserTaskStatus.IN_PROGRESS -> R.string.flight_path_stopped_in_progress
            else -> R.string.flight_path_stopped
        }
    }

    /**
     * Writes on the IO scope without waiting; a null id is passed to setString as it is.
     */
    fun updateLastFlightPathInProgressId(taskId: String?) {
        ioCoroutineScope.launch(defExpHandler) {
            dataStoreRepository.setString(
                "last_flight_path_in_progress_id",
                taskId
            )
        }
    }
}
