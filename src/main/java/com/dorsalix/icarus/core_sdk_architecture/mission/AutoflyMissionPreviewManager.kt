/*
 * Keeps a preview copy of the selected mission in a state flow for observers, and recomputes it
 * only while the host lifecycle is started. The lifecycle observer starts listener jobs on
 * ON_START and cancels them on ON_STOP. Aircraft location, heading, a one-second tick and
 * origin-mission changes all feed one throttled trigger that calls handleMissionPreviewUpdates.
 * For missions flagged isSI, that call reprojects the route in a background job; otherwise it
 * copies the selected mission unchanged. Every write to the flow goes through
 * updatePreviewMission, which decides whether a new value is published.
 */
package com.dorsalix.icarus.core_sdk_architecture.mission

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.repeatingFlow
import com.dorsalix.icarus.core_common.throttleLatest
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_common.extensions.copyWithNewRoute
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.rest.Mission
import com.dorsalix.icarus.core_models.rest.copyMission
import com.dorsalix.icarus.core_models.rest.copyRoute
import com.dorsalix.icarus.core_models.rest.isSame
import com.dorsalix.icarus.core_sdk_architecture.AutoflyDJIManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class AutoflyMissionPreviewManager(
    private val autoflyDJIManager: AutoflyDJIManager,
    private val smartInspectionManager: SmartInspectionManager,
    private val uiManager: AutoflyMissionUIManager,
    private val statusManager: AutoflyMissionStatusManager,
    private val eventsManager: AutoflyEventsManager,
) : BaseManager() {

    /**
     * Preview mode runs only after this observer is added to a lifecycle, and start and stop
     * follow its ON_START and ON_STOP pairs.
     */
    val lifecycleObserver: LifecycleEventObserver by lazy {
        LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> startPreviewMode()
                Lifecycle.Event.ON_STOP -> stopPreviewMode()
                else -> Unit // Do-nothing
            }
        }
    }

    /***
     * Flow to update mission preview
     */
    private val _previewMissionFlow: MutableStateFlow<Mission?> = MutableStateFlow(null)
    val previewMissionFlow: StateFlow<Mission?> = _previewMissionFlow.asStateFlow()

    /**
     * Reads the current value once, without subscribing.
     */
    val previewMission: Mission? get() = _previewMissionFlow.value

    /**
     * With one extra buffer slot, tryEmit never suspends its producer. A trigger that finds the
     * slot full is dropped, and the pending trigger still leads to a recompute.
     */
    private val updateSIPreviewEvent = MutableSharedFlow<Unit>(extraBufferCapacity = 1)

    /***
     * Update mission preview
     */
    fun updatePreviewMission(mission: Mission?, forceUpdate: Boolean = false) {
        // Passing null clears the preview unconditionally, whatever the gating flags say.
        if (mission == null) {
            _previewMissionFlow.update {
                null
            }
            return
        }

        val currentPreview = previewMission
        // For example, an unstarted waypoint mission that isSame as the current preview is skipped
        // unless forceUpdate is set. An unstarted isSI mission is always published. Once the
        // mission is started, only forceUpdate publishes.
        val needToUpdate = needToUpdateSIDynamically ||
                (needToUpdateWaypointPreview && (currentPreview == null || !currentPreview.isSame(mission))) || forceUpdate

        if (needToUpdate) {
            _previewMissionFlow.update {
                // Publishes the result of copyMission, not the caller's instance.
                mission.copyMission()
            }
        }
    }

    private var updateRouteJob: Job? = null
    /**
     * SI previews are recomputed only while the selected mission is isSI, not started, not
     * uploading and not being restarted in the UI.
     */
    private val needToUpdateSIDynamically: Boolean get() = statusManager.missionStatus.selectedMission?.isSI == true && !statusManager.missionStatus.isStarted && !statusManager.missionStatus.isUploading && !uiManager.uiState.isRestartingMission
    private val needToUpdateWaypointPreview: Boolean get() = statusManager.missionStatus.selectedMission?.isSI != true && !statusManager.missionStatus.isStarted
    /**
     * Starts 10 s in the past, so the first tick already counts the route as stale (10000 >= 1000)
     * and triggers a projection.
     */
    private var lastTimeRouteUpdated = System.currentTimeMillis() - 10000L

    fun handleMissionPreviewUpdates() {
        if (needToUpdateSIDynamically) {
            // Cancels any in-flight projection, so only the newest computation can write a result.
            updateRouteJob.cancelCoroutine()
            // The empty handler swallows projection failures, and the preview keeps its last
            // value.
            updateRouteJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
                val selectedTemplate = statusManager.selectedTemplate
                // A selected template takes precedence; otherwise a copy of the origin route is
                // modified.
                val modifiedRoute = if (selectedTemplate != null) {
                    smartInspectionManager.projectTemplate(
                        selectedTemplate,
                        isPreview = true
                    )
                } else {
                    smartInspectionManager.getModifiedRoute(
                        statusManager.originSelectedMission?.missionRoute?.copyRoute(),
                        isPreview = true
                    )
                }
                if (modifiedRoute != null) {
                    // The timestamp advances only on success, so the tick fallback keeps
                    // re-triggering while projections return null.
                    lastTimeRouteUpdated = System.currentTimeMillis()
                    // The gating flags are checked again inside updatePreviewMission. If the
                    // mission started or began uploading during the projection, the result is
                    // discarded.
                    updatePreviewMission(
                        mission = statusManager.originSelectedMission?.copyWithNewRoute(
                            modifiedRoute.copyRoute()
                        )
                    )
                }
            }
        } else if (needToUpdateWaypointPreview) {
            // Simply update to the selected mission while a waypoint mission has not started
            updatePreviewMission(mission = statusManager.missionStatus.selectedMission?.copyMission())
        }
    }

    /***
     * Jobs for preview mode
     */
    private var headingListenJob: Job? = null
    private var locationListenJob: Job? = null
    private var tickListenJob: Job? = null
    private var originMissionListenJob: Job? = null
    private var eventsJob: Job? = null

    private fun startPreviewMode() {
        startListeningJobs()
    }

    private fun stopPreviewMode() {
        stopListeningJobs()
    }

    private fun startListeningJobs() {
        // Bursts of triggers collapse into at most one recompute per 500 ms window, with the
        // latest trigger kept.
        updateSIPreviewJob = updateSIPreviewEvent
            .throttleLatest(delayMillis = 500)
            .onEach {
                handleMissionPreviewUpdates()
            }.catch { }
            .launchIn(defaultCoroutineScope)

        // Location and heading updates are each throttled to 100 ms before they reach the shared
        // trigger.
        locationListenJob = autoflyDJIManager.aircraftLocation3DFlow.throttleLatest(100).onEach {
            updateSIPreviewEvent.tryEmit(Unit)
        }.catch { }
            .launchIn(defaultCoroutineScope)

        headingListenJob = autoflyDJIManager.aircraftHeading360Flow.throttleLatest(100).onEach {
            updateSIPreviewEvent.tryEmit(Unit)
        }.catch { }
            .launchIn(defaultCoroutineScope)


        // For SI missions, origin changes go through the throttled trigger. For waypoint missions,
        // the preview is replaced directly with a copy of the new origin.
        originMissionListenJob = statusManager.originSelectedMissionFlow
            .onEach {
                if (needToUpdateSIDynamically) {
                    updateSIPreviewEvent.tryEmit(Unit)
                } else if (needToUpdateWaypointPreview) {
                    updatePreviewMission(
                        mission = it?.copyMission()
                    )
                }
            }.catch { }
            .launchIn(defaultCoroutineScope)

        eventsJob = eventsManager.eventFlow
            .onEach { event ->
                if (event is AutoflyEvent.MissionFinished && needToUpdateWaypointPreview) {
                    // The gating flag is checked before this wait. The origin mission is read only
                    // after the 200 ms have passed.
                    delay(200)
                    updatePreviewMission(
                        statusManager.originSelectedMission?.copyMission()
                    )
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)

        // Fallback - recalculate when the route hasn't been updated for a second
        tickListenJob = repeatingFlow(1000).onEach {
            // For example, with the last successful update at t=0, the tick at t=1000 emits a
            // trigger; a tick at t=900 would not.
            if (needToUpdateSIDynamically && System.currentTimeMillis() - lastTimeRouteUpdated >= 1000) {
                updateSIPreviewEvent.tryEmit(Unit)
            }
        }.catch { }
            .launchIn(defaultCoroutineScope)
    }

    private fun stopListeningJobs() {
        // Each job is cancelled and cleared, and the in-flight route projection is cancelled too,
        // so a later ON_START begins from fresh jobs.
        updateSIPreviewJob.cancelCoroutine()
        updateSIPreviewJob = null

        headingListenJob.cancelCoroutine()
        headingListenJob = null

        locationListenJob.cancelCoroutine()
        locationListenJob = null

        tickListenJob.cancelCoroutine()
        tickListenJob = null

        originMissionListenJob.cancelCoroutine()
        originMissionListenJob = null

        updateRouteJob.cancelCoroutine()
        updateRouteJob = null

        eventsJob?.cancelCoroutine()
        eventsJob = null
    }

    /**
     * Holds the consumer of the throttled trigger. It is assigned in startListeningJobs and
     * cleared in stopListeningJobs.
     */
    private var updateSIPreviewJob: Job? = null
}
