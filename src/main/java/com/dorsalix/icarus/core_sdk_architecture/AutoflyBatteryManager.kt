/*
 * Contract for battery telemetry: temperatures and charge are exposed both as a Flow and as a
 * current value, with methods to start and stop listening.
 */
package com.dorsalix.icarus.core_sdk_architecture

import kotlinx.coroutines.flow.Flow

abstract class AutoflyBatteryManager {

    abstract val batteriesTemperaturesFlow: Flow<Map<Int, Double>>
    abstract val batteriesTemperatures: Map<Int, Double>
    abstract val batteryChargeArrayFlow: Flow<IntArray>
    abstract val batteryChargeArray: IntArray
    abstract val batteryVoltagesArray: IntArray

    abstract fun startListeningChanges()

    abstract fun stopListeningChanges()
}
