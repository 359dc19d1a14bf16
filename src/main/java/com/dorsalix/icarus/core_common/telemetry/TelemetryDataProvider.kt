package com.dorsalix.icarus.core_common.telemetry

import kotlinx.coroutines.flow.StateFlow

/**
 * Interface for components that supply telemetry data.
 */
interface TelemetryDataProvider {

    /**
     * A [StateFlow] that holds the current [TelemetryData].
     */
    val telemetryDataFlow: StateFlow<TelemetryData>

    /**
     * Initializes the telemetry data provider.
     */
    fun init()

    /**
     * Resets the telemetry data provider.
     */
    fun reset()
}
