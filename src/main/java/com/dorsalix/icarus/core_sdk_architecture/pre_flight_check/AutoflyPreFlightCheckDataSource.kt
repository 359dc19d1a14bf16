/*
 * Declares what a pre-flight check backend must provide: the check state as a flow and as a
 * snapshot, start and stop of its listening, and setters for obstacle perception and advanced
 * flight limits.
 */
package com.dorsalix.icarus.core_sdk_architecture.pre_flight_check

import com.dorsalix.icarus.core_models.local.AutoflyFailsafeAction
import com.dorsalix.icarus.core_models.local.AutoflyRcControlMode
import com.dorsalix.icarus.core_models.local.PreFlightCheckState
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection
import kotlinx.coroutines.flow.Flow

interface AutoflyPreFlightCheckDataSource {
    fun getStateFlow(): Flow<PreFlightCheckState>
    /**
     * May return null, and the manager hands that null on to its own callers.
     */
    fun getState(): PreFlightCheckState?

    /* Perception */
    fun startListening()
    fun stopListening()
    /**
     * The manager passes distances and altitudes here only after toMetricIfNeed with its current
     * unit flag; battery levels and the toggles arrive as given.
     */
    fun changeBrakeDistance(direction: AutoflyPerceptionDirection, brakeDistance: Float)
    fun changeWarnDistance(direction: AutoflyPerceptionDirection, warnDistance: Float)
    fun changeObstacleType(type: AutoflyObstacleAvoidanceType)
    fun changePerceptionEnabled(direction: AutoflyPerceptionDirection, isEnabled: Boolean)

    /* Advanced */
    fun changeRthAltitude(altitude: Int)
    fun changeMaxAltitude(altitude: Int)
    fun changeMaxFlightDistance(distance: Int)
    fun changeMaxFlightDistanceEnabled(isEnable: Boolean)
    fun changeSignalLostAction(action: AutoflyFailsafeAction)
    fun changeRcControlMode(mode: AutoflyRcControlMode)
    fun changeLowBatteryLevel(level: Int)
    fun changeCriticalLowBatteryLevel(level: Int)
}
