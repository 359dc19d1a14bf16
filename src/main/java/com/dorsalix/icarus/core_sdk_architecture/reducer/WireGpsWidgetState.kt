/*
 * Merges the satellite count, the signal level and the RTK details into one GpsWidgetState.
 * Missing counts become 0, and rtkHealthy is derived only from the connection state.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.GpsWidgetState
import com.dorsalix.icarus.core_models.local.RtkConnectionState

/** `(Int?, Int?, RtkDetails) -> GpsWidgetState` holder. */
internal class WireGpsWidgetState : suspend (Int?, Int?, TopPanelReducer.RtkDetails) -> GpsWidgetState {
    /**
     * With sat = null, gps = 4 and a connection state other than CONNECTED, the result has
     * satelliteCount 0, signalLevel 4 and rtkHealthy false. The remaining RTK fields are copied
     * unchanged from details.
     */
    override suspend fun invoke(
        sat: Int?,
        gps: Int?,
        details: TopPanelReducer.RtkDetails,
    ): GpsWidgetState =
        GpsWidgetState(
            satelliteCount = sat ?: 0,
            signalLevel = gps ?: 0,
            rtkConnected = details.hardwareConnected,
            rtkEnabled = details.enabled,
            rtkHealthy = details.connectionState == RtkConnectionState.CONNECTED,
            rtkState = details.connectionState,
            rtkSatelliteCount = details.satelliteCount,
            rtkKeepingStatus = details.keepingStatus,
            rtkSolution = details.solution,
            rtkSecondsSinceFix = details.secondsSinceFix,
        )
}
