/*
 * Holds a DJI compass calibration state and an optional error message, both defaulting to null.
 */
package com.dorsalix.icarus.feature_dji_sdk_v5.manager

import dji.sdk.keyvalue.value.flightcontroller.CompassCalibrationState

data class AutoflyCompassCalibrationState(
    val compassState: CompassCalibrationState? = null,
    val error: String? = null
)
