/*
 * Groups the remaining charge, default 0, with nullable go-home and landing battery levels, two
 * low-battery thresholds and flight-time text.
 */
package com.dorsalix.icarus.core_models.local

data class RemainingFlightTimeState(
    val remainingCharge: Int = 0,
    val batteryToGoHome: Int? = null,
    val batteryToLand: Int? = null,
    val seriousLowThreshold: Int? = null,
    val lowBatteryThreshold: Int? = null,
    val flightTimeText: String? = null
)
