package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.RtkConnectionState

/** `(Int?, Int?, RtkDetails) -> GpsWidgetState` holder. */
internal class WireGpsWidgetState : suspend (Int?, Int?, TopPanelReducer.RtkDetails) -> GpsWidgetState {
    /**
     * A null satellite count or GPS strength becomes 0. Hardware counts as ready only when
     * connectionState is CONNECTED, whatever hardwareConnected says. exactSatelliteCount comes
     * from details, not from sat.
     */
    override suspend fun invoke(
        sat: Int?,
        gps: Int?,
        details: TopPanelReducer.RtkDetails,
    ): GpsWidgetState =
        GpsWidgetState(
            satelliteCount = sat ?: 0,
            gpsStrength = gps ?: 0,
            isHardwareConnected = details.hardwareConnected,
            isRtkEnabled = details.enabled,
            isHardwareReady = details.connectionState == RtkConnectionState.CONNECTED,
            connectionState = details.connectionState,
            exactSatelliteCount = details.satelliteCount,
            keepingStatus = details.keepingStatus,
            solution = details.solution,
            secondsSinceLastCorrection = details.secondsSinceFix,
        )
}
