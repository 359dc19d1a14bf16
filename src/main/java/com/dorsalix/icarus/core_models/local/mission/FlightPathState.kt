package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.rest.FlightTask

/**
 * The defaults describe an idle state, with no selected path and no executing state.
 */
data class FlightPathState(
    val selectedFlightPath: FlightTask? = null,
    val executingState: FlightPathExecutingState? = null
) {
    /**
     * Flight path in progress
     */
    val inProgress: Boolean
        get() = selectedFlightPath != null && executingState != null
                && executingState != FlightPathExecutingState.STARTING

    /**
     * Get true if current flight path is wind turbine inspection.
     */
    fun isWindInspection(): Boolean {
        // With no selected flight path this returns false.
        return selectedFlightPath?.isWindTurbineInspection ?: false
    }
}
