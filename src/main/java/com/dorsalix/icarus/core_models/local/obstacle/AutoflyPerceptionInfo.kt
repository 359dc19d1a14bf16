/*
 * Bundles the avoidance mode with one AutoflyPerceptionDirectionInfo each for upward, downward and
 * horizontal sensing.
 */
package com.dorsalix.icarus.core_models.local.obstacle

/**
 * A no-argument instance has DISABLED avoidance, and each direction's info is tagged with its own
 * direction with everything else defaulted.
 */
data class AutoflyPerceptionInfo(
    val obstacleAvoidanceType: AutoflyObstacleAvoidanceType = AutoflyObstacleAvoidanceType.DISABLED,
    val upwardInfo: AutoflyPerceptionDirectionInfo = AutoflyPerceptionDirectionInfo(
        AutoflyPerceptionDirection.UPWARDS
    ),
    val downwardsInfo: AutoflyPerceptionDirectionInfo = AutoflyPerceptionDirectionInfo(
        AutoflyPerceptionDirection.DOWNWARDS
    ),
    val horizontalInfo: AutoflyPerceptionDirectionInfo = AutoflyPerceptionDirectionInfo(
        AutoflyPerceptionDirection.HORIZONTAL
    ),
)
