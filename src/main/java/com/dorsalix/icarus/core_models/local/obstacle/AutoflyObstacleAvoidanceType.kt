/*
 * Names the three obstacle avoidance modes; AutoflyPerceptionInfo defaults to DISABLED.
 */
package com.dorsalix.icarus.core_models.local.obstacle

enum class AutoflyObstacleAvoidanceType {
    BRAKE,
    BYPASS,
    DISABLED
}
