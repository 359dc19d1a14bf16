package com.dorsalix.icarus.core_models.local

/**
 * Data class representing the current GPS and RTK state for UI display.
 */
data class GpsWidgetState(
    val satelliteCount: Int = 0,
    val signalLevel: Int = 0,
    val rtkConnected: Boolean = false,
    val rtkEnabled: Boolean = false,
    val rtkHealthy: Boolean = false,
    val rtkState: RtkConnectionState = RtkConnectionState.NOT_OPEN,
    val rtkSatelliteCount: Int = 0,
    val rtkKeepingStatus: Boolean = false,
    val rtkSolution: RtkPositioningSolution = RtkPositioningSolution.UNKNOWN,
    val rtkSecondsSinceFix: Long? = null,
)
