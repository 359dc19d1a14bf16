/*
 * Decides whether to offer resuming an in-progress flight task, and exposes that decision as a
 * nullable ContinueTaskSuggestion state flow. A host fragment registers fragmentLifecycleObserver.
 * Each resume restarts collectors on product connection, flying state and app events, and destroy
 * cancels the pending lookup and calls cancelScopes. When the product connects while not flying,
 * the stored last task id is looked up; if that task is still IN_PROGRESS, a suggestion is
 * published, with the popup flag held back until the fragment is over two seconds old. Dialog
 * callbacks and task-start events set session flags that suppress further popups until a landing
 * clears them.
 */
package com.dorsalix.icarus.core_sdk_architecture

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_database.use_case.FlightTasksUseCase
import com.dorsalix.icarus.core_datastore.DataStoreRepository
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.ContinueTaskSuggestion
import com.dorsalix.icarus.core_models.rest.UserTaskStatus
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class AutoflyContinueTaskSuggestionManager(
    private val dataStoreRepository: DataStoreRepository,
    private val djiManager: AutoflyDJIManager,
    private val eventsManager: AutoflyEventsManager,
    private val tasksDb: FlightTasksUseCase
) : BaseManager() {

    /**
     * Reset on every resume and compared against INIT_DELAY_MS to decide whether the popup may be
     * shown yet.
     */
    private var fragmentCreateTime = System.currentTimeMillis()
    /**
     * Set after a dismissal, an action, a task start or a scheduled show; only a land event clears
     * it.
     */
    private var popupShownInCurrentSession = false
    /**
     * While true, handleProductConnected publishes null instead of looking up the task.
     */
    private var taskActionedPerformed = false

    /**
     * A null value means there is nothing to suggest.
     */
    private val _stateFlow = MutableStateFlow<ContinueTaskSuggestion?>(null)
    val stateFlow = _stateFlow.asStateFlow()
    val state
        get() = _stateFlow.value

    private var workingJob: Job? = null
    private val collectorJobs = mutableListOf<Job>()

    /**
     * After 500 ms, keeps the suggestion but turns needShowPopup off, so the task stays available
     * without the dialog reappearing.
     */
    fun onSuggestedDialogDismissed() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(500)

            popupShownInCurrentSession = true
            _stateFlow.update {
                it?.copy(
                    needShowPopup = false
                )
            }
        }
    }

    /**
     * Unlike dismissal, this clears the whole suggestion and also blocks later lookups until
     * landing.
     */
    fun onSuggestedDialogActionPerformed() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(500)

            taskActionedPerformed = true
            popupShownInCurrentSession = true
            _stateFlow.update {
                null
            }
        }
    }

    private fun onFragmentResume() {
        fragmentCreateTime = System.currentTimeMillis()

        // Cancelling the previous collectors first stops repeated resumes from stacking duplicate
        // subscriptions.
        collectorJobs.forEach { it.cancel() }
        collectorJobs.clear()

        // Every connection emission re-runs the lookup, and catch swallows upstream errors.
        collectorJobs += djiManager.isProductConnectedFlow
            .onEach {
                handleProductConnected(it)
            }.catch {
            }.launchIn(defaultCoroutineScope)

        collectorJobs += djiManager.isFlyingStateFlow
            .onEach {
                // A landing starts a new session, so the popup may be offered again.
                if (it.isLandEvent()) {
                    popupShownInCurrentSession = false
                    taskActionedPerformed = false
                }
            }.catch {
            }.launchIn(defaultCoroutineScope)

        collectorJobs += eventsManager.eventFlow
            .onEach {
                // Starting a path, task or mission counts as acting on the suggestion.
                if (it is AutoflyEvent.FlightPathStarted || it is AutoflyEvent.FlightTaskStarted || it is AutoflyEvent.MissionStarted) {
                    popupShownInCurrentSession = true
                    taskActionedPerformed = true
                    _stateFlow.update {
                        null
                    }
                }
            }.catch {
            }.launchIn(defaultCoroutineScope)
    }

    private fun onFragmentDestroy() {
        cancelWorkingJob()
        cancelScopes()
    }

    private fun handleProductConnected(connected: Boolean) {
        if (taskActionedPerformed) {
            _stateFlow.update { null }
            return
        }

        // Only the lookup for the latest emission survives.
        cancelWorkingJob()
        workingJob = ioCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            if (connected && djiManager.isFlying().isFlying != true) {
                var flightId: String? = null

                // Running the read as a separate child inside supervisorScope means a failing read
                // leaves flightId null instead of cancelling the lookup.
                supervisorScope {
                    launch(CoroutineExceptionHandler { _, _ -> }) {
                        flightId = dataStoreRepository.getString("last_flight_path_in_progress_id")
                    }.join()
                }

                val task = flightId?.let {
                    tasksDb.getFlightTaskLiteById(
                        id = it
                    )
                }

                // Example: a connection 1.5 s after resume gives showShown false. The suggestion
                // is published with needShowPopup false, and scheduleShowingPopup rechecks at
                // about 3.5 s, when showShown is true.
                if (task != null && task.status == UserTaskStatus.IN_PROGRESS) {
                    val showShown =
                        (System.currentTimeMillis() - fragmentCreateTime) > INIT_DELAY_MS  // fragment has been created more than 2 sec ago

                    _stateFlow.update {
                        ContinueTaskSuggestion(
                            needShowPopup = !taskActionedPerformed && !popupShownInCurrentSession && showShown,
                            task = task
                        )
                    }

                    if (!showShown && !taskActionedPerformed && !popupShownInCurrentSession) {
                        scheduleShowingPopup()
                    }
                    return@launch
                }
            }

            // Reached when the product is disconnected or flying, or the id or task is missing or
            // not in progress.
            _stateFlow.update { null }
        }
    }

    private fun cancelWorkingJob() {
        workingJob?.cancel()
        workingJob = null
    }

    /**
     * Rechecks against the current connection state, then after another second marks the popup as
     * shown, so later reconnections do not show it again.
     */
    private fun scheduleShowingPopup() {
        defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            delay(INIT_DELAY_MS + 1)

            handleProductConnected(
                connected = djiManager.isProductInit()
            )

            delay(1000)

            popupShownInCurrentSession = true
        }
    }

    /**
     * Lazy, so the same observer instance is returned for every registration.
     */
    val fragmentLifecycleObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> onFragmentResume()
                Lifecycle.Event.ON_DESTROY -> onFragmentDestroy()
                else -> {}
            }
        }
    }

    companion object {
        private const val INIT_DELAY_MS = 2000L
    }
}
