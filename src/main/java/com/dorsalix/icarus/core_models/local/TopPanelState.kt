package com.dorsalix.icarus.core_models.local

/**
 * TopPanelState is a composite data class that aggregates various top panel drone state information.
 */
data class TopPanelState(
    val isConnected: Boolean = false,
    val isFlying: Boolean = false,
    val deviceHealthState: DeviceHealthAndStatusState = DeviceHealthAndStatusState(),
    val systemStatus: SystemStatusState = SystemStatusState(),
    val flightMode: FlightModeState = FlightModeState(),
    val simulator: SimulatorState = SimulatorState(),
    val airSense: AirSenseWidgetState = AirSenseWidgetState(),
    val gps: GpsWidgetState = GpsWidgetState(),
    val rcLte: RcLteSignalState = RcLteSignalState(),
    val battery: BatteryWidgetState = BatteryWidgetState.Disconnected,
    val isNetworkAvailable: Boolean = false,
    val remainingFlightTime: RemainingFlightTimeState = RemainingFlightTimeState(),
    val isGeofenceActive: Boolean = false,
    val iotState: IotState = IotState()
)
