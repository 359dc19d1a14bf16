/*
 * Declares the events that the pre-flight check UI reports when the user edits a setting. These
 * cover per-direction obstacle sensing and distances, the avoidance type, the remote-control mode,
 * altitude and distance limits, return altitude, signal-loss action and both battery thresholds.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection

interface PreFlightCallback {
    fun onDirectionEnabledChanged(direction: AutoflyPerceptionDirection, isEnabled: Boolean)

    fun onObstacleTypeChange(type: AutoflyObstacleAvoidanceType)

    fun onWarnDistanceChange(direction: AutoflyPerceptionDirection, warnDistance: Float)

    fun onBrakeDistanceChange(direction: AutoflyPerceptionDirection, brakeDistance: Float)

    fun onRcControlModeChanged(mode: AutoflyRcControlMode)

    fun onMaxAltitudeChanged(altitude: Int)

    /**
     * Switches the distance limit on or off; the limit's value is reported separately by
     * onMaxDistanceChanged.
     */
    fun onMaxDistanceEnableChanged(isEnabled: Boolean)

    fun onMaxDistanceChanged(distance: Int)

    fun onRthAltitudeChanged(altitude: Int)

    fun onSignalLostActionChanged(action: AutoflyFailsafeAction)

    fun onLowBatteryLevelChanged(level: Int)

    fun onCriticalLowBatteryLevelChanged(level: Int)
}
