package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.rest.FlightTask

/**
 * Sealed, so an exhaustive when over these events must handle every subclass, and adding one
 * breaks such matches until handled.
 */
sealed class AutoflyEvent {

    // Flight Paths
    data class FlightPathSelected(val task: FlightTask?) : AutoflyEvent()
    /**
     * failureReason defaults to null, so it is set only when a caller passes one.
     */
    data class FlightPathRouteSaveEvent(
        val isSuccess: Boolean,
        val failureReason: String? = null
    ) : AutoflyEvent()

    data class FlightPathHistoryLoaded(
        val taskId: String,
        val routeCount: Int
    ) : AutoflyEvent()

    data class FlightPathStarted(val task: FlightTask?) : AutoflyEvent()
    data class FlightPathFinished(val task: FlightTask?) : AutoflyEvent()
    data class FlightPathGeofenceBlocked(val errorType: String) : AutoflyEvent()

    // Flight Tasks
    data class FlightTaskSelected(val task: FlightTask?) : AutoflyEvent()

    data class FlightTaskStarted(
        val task: FlightTask?
    ) : AutoflyEvent()
    /**
     * hasStoppedManually is false unless a caller passes true.
     */
    data class FlightTaskFinished(
        val task: FlightTask?,
        val hasStoppedManually: Boolean = false,
    ) : AutoflyEvent()
    /**
     * Objects hold no data and exist once, so matching is by identity.
     */
    object FlightTasksPanelOpened : AutoflyEvent()
    object FlightTasksPanelClosed : AutoflyEvent()

    object FlightRthCanceled : AutoflyEvent()

    // Flight log
    data class FlightLogExportSkipped(val reason: String) : AutoflyEvent()
    data class FlightLogExportFinished(val result: String) : AutoflyEvent()
    data class FlightLogSyncRequested(
        val scope: String,
        val source: String
    ) : AutoflyEvent()

    data class FlightTakeoffBlocked(val reason: String) : AutoflyEvent()
}
