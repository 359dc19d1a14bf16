/*
 * Exposes battery readings and thresholds as StateFlows. Every plain property has a default getter
 * that reads its flow's current value.
 */
package com.dorsalix.icarus.core_sdk_contracts

import kotlinx.coroutines.flow.StateFlow

interface SdkDeviceBatteryContract {
    val batteryChargeArrayFlow: StateFlow<IntArray>
    val batteryVoltagesArrayFlow: StateFlow<IntArray>
    val lowThresholdPercentageFlow: StateFlow<Int?>
    val needToGoHomePercentageFlow: StateFlow<Int?>
    val needToLandPercentageFlow: StateFlow<Int?>
    val remainingFlightTimeSecondsFlow: StateFlow<Int?>
    val isLowBatteryFlow: StateFlow<Boolean>
    val seriousLowThresholdPercentageFlow: StateFlow<Int?>
    /**
     * Temperatures are a DoubleArray here. Array StateFlows compare by reference, so an update
     * needs a new array instance.
     */
    val batteriesTemperaturesFlow:StateFlow<DoubleArray>

    /**
     * Each default getter reads the flow's value at call time, so a snapshot never differs from
     * its flow unless an implementer overrides the getter.
     */
    val batteryChargeArray: IntArray
        get() = batteryChargeArrayFlow.value

    val batteryVoltagesArray: IntArray
        get() = batteryVoltagesArrayFlow.value

    val batteriesTemperatures: DoubleArray
        get() = batteriesTemperaturesFlow.value

    val isLowBattery: Boolean
        get() = isLowBatteryFlow.value

    val remainingFlightTimeSeconds: Int?
        get() = remainingFlightTimeSecondsFlow.value

    val needToLandPercentage: Int?
        get() = needToLandPercentageFlow.value

    val needToGoHomePercentage: Int?
        get() = needToGoHomePercentageFlow.value

    val lowThresholdPercentage: Int?
        get() = lowThresholdPercentageFlow.value

    val seriousLowThresholdPercentage: Int?
        get() = seriousLowThresholdPercentageFlow.value

    /**
     * Nothing here defaults this method, so each implementer decides what a connect or disconnect
     * does to the flows above.
     */
    fun onDeviceConnectionChange(isConnected: Boolean)
}
