/*
 * Holds one immutable snapshot of pre-flight values: connection flags, return-to-home and maximum
 * altitude settings with warning flags, distance limit, failsafe and control modes, battery,
 * controller and storage readings, units and health status.
 */
package com.dorsalix.icarus.core_models.local

import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionInfo

/**
 * Every property has a default, so PreFlightCheckState() starts disconnected, with GO_HOME on
 * signal loss, USA control mode, metric units and empty battery lists; updates come from copy()
 * and compare by value.
 */
data class PreFlightCheckState(
    val isConnected: Boolean = false,
    val perceptionInfo: AutoflyPerceptionInfo? = null,
    val rthAltitudeState: IntStateWithLimit = IntStateWithLimit(),
    val rthAltitudeWarn: Boolean = false,
    val maxAltitudeState: IntStateWithLimit = IntStateWithLimit(),
    val maxAltitudeWarn: Boolean = false,
    val maxFlightDistanceState: MaxFlightDistanceState = MaxFlightDistanceState(),
    val signalLostAction: AutoflyFailsafeAction = AutoflyFailsafeAction.GO_HOME,
    val rcControlMode: AutoflyRcControlMode = AutoflyRcControlMode.USA,
    val lowBatteryWarnValue: Int? = null,
    val criticalLowBatteryValue: Int? = null,
    val flightMode: AutoflyFlightMode = AutoflyFlightMode.UNKNOWN,
    val rcFlightMode: AutoflyRcFlightMode? = null,
    val homePointSet: Boolean = false,
    val batteriesCharges: List<Int> = emptyList(),
    val batteriesTemperature: List<Double> = emptyList(),
    val rcCharge: Int? = null,
    val sdRemainingMemoryMb: Int? = null,
    val isMetricSystem: Boolean = true,
    val healthMessages: List<AutoflyDeviceHealthMessage>? = null,
    val deviceStatus: AutoflyDeviceStatus? = null,
    val isProductConnected: Boolean = false,
)
