package com.dorsalix.icarus.core_models.local

/**
 * The weakest battery's charge with the thresholds the aircraft reports, in percent.
 */
data class BatteryConfigState(
    val currentPercentageLeft: Int,
    val needToLandPercentage: Int?,
    val needToGoHomePercentage: Int?,
    val lowThresholdPercentage: Int?,
    val seriousLowThresholdPercentage: Int?
)
