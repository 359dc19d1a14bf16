/*
 * Contract for passing perception setting edits to a host: the obstacle avoidance type, plus
 * per-direction changes to enabled state, brake distance and warn distance, with each
 * per-direction call naming its direction.
 */
package com.dorsalix.icarus.ui_common.pre_flight_check

import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleAvoidanceType
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyPerceptionDirection

interface PerceptionViewCallback {
    fun onObstacleTypeChange(obstacleType: AutoflyObstacleAvoidanceType)
    fun onDirectionEnabledChanged(direction: AutoflyPerceptionDirection, isEnabled: Boolean)
    fun onBrakeDistanceChange(direction: AutoflyPerceptionDirection, brakeDistance: Float)
    fun onWarnDistanceChange(direction: AutoflyPerceptionDirection, warnDistance: Float)
}
