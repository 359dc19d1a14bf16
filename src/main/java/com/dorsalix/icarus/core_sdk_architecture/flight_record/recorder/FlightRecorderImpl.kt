/*
 * Records a flight track by saving a point once per second, plus extra points tagged with an
 * action when a photo is taken, a mission waypoint is reached or a return-to-home is canceled
 * outside the geofence. startRecord first calls stopRecord, then launches the timer loop and two
 * flow collectors in defaultCoroutineScope, keeping their jobs so stopRecord can cancel them.
 * Every save goes through savePoint, which asks providerUseCase for a point and passes it to
 * dbUseCase.
 */
package com.dorsalix.icarus.core_sdk_architecture.flight_record.recorder

import com.dorsalix.icarus.core_common.BaseManager
import com.dorsalix.icarus.core_common.cancelCoroutine
import com.dorsalix.icarus.core_common.app_events.AutoflyEventsManager
import com.dorsalix.icarus.core_database.use_case.FlightRecordFramesUseCase
import com.dorsalix.icarus.core_models.local.AutoflyEvent
import com.dorsalix.icarus.core_models.local.flight_record.Action
import com.dorsalix.icarus.core_models.local.flight_record.ActionType
import com.dorsalix.icarus.core_models.local.geo.GeofencingEvent
import com.dorsalix.icarus.core_sdk_architecture.flight_record.point_provider.FlightPointProviderUseCase
import com.dorsalix.icarus.core_sdk_architecture.task_geofence.AutoflyTaskGeofencingManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope

class FlightRecorderImpl constructor(
    private val providerUseCase: FlightPointProviderUseCase,
    private val dbUseCase: FlightRecordFramesUseCase,
    private val eventsManager: AutoflyEventsManager,
    private val geofencingManager: AutoflyTaskGeofencingManager
) : BaseManager(), FlightRecorder {

    /**
     * Each job field is null while not recording, and is set again by startRecord.
     */
    private var eventsListenJob: Job? = null
    private var geofenceListenJob: Job? = null
    private var recorderJob: Job? = null
    private var lastSaveTime: Long = System.currentTimeMillis()

    override fun startRecord() {
        // Stopping first keeps a second startRecord from leaving an earlier loop and collectors
        // running, which would save every point twice.
        stopRecord()
        // Timer ticks pass a null action, so these points carry no action.
        recorderJob = defaultCoroutineScope.launch(CoroutineExceptionHandler { _, _ -> }) {
            while (true) {
                savePoint()
                // The delay follows the save, so spacing is 1000 ms plus save time; a 200 ms save
                // gives points about 1.2 s apart.
                delay(1000L)
            }
        }
        eventsListenJob = eventsManager.eventFlow
            .onEach { event ->
                when (event) {
                    is AutoflyEvent.NewImageTaken -> {
                        // With null metadata all five fields are null, but the point is still
                        // saved.
                        savePoint(
                            Action.PhotoTaken(
                                libraryItemId = event.metadata?.libraryItemId,
                                photoIndex = event.metadata?.fileIndex,
                                workOrder = event.metadata?.workOrder,
                                poleId = event.metadata?.poleId,
                                assetId = event.metadata?.assetId
                            )
                        )
                    }

                    is AutoflyEvent.MissionPointReached -> {
                        savePoint(
                            Action.WaypointReached(
                                waypointIndex = event.index,
                                workOrder = event.point.workOrder,
                                poleId = event.point.poleId,
                                assetId = event.point.assetId
                            )
                        )
                    }

                    else -> Unit
                }
            }.catch { }
            .launchIn(defaultCoroutineScope)
        // Of the geofencing events, only RTHCanceledOutsideGeofence produces a point.
        geofenceListenJob = geofencingManager.eventFlow
            .onEach {
                when (it) {
                    is GeofencingEvent.RTHCanceledOutsideGeofence -> {
                        savePoint(Action.ActionWithoutParams(ActionType.GEOFENCE_RTH_CANCELED))
                    }
                    else -> Unit
                }
            }
            .catch { }
            .launchIn(defaultCoroutineScope)
    }

    override fun stopRecord() {
        // Jobs are nulled after cancelling so the next startRecord starts from a clean state.
        recorderJob.cancelCoroutine()
        recorderJob = null
        eventsListenJob.cancelCoroutine()
        eventsListenJob = null
        geofenceListenJob.cancelCoroutine()
        geofenceListenJob = null
    }

    override suspend fun savePoint(action: Action?) {
        // A failed save is swallowed so it does not cancel the caller
        supervisorScope {
            // join makes savePoint suspend until the point is written or the save fails, so each
            // caller waits for its own save to end.
            launch(CoroutineExceptionHandler { _, _ -> }) {
                val point = providerUseCase.getPoint(action)
                dbUseCase.saveFlightRecord(point)
            }.join()
        }
        // This runs after both successful and failed saves.
        lastSaveTime = System.currentTimeMillis()
    }
}
