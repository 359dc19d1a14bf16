/*
 * Pairs a vertical obstacle distance with its level, defaulting to 0f and NONE.
 */
package com.dorsalix.icarus.core_models.local.obstacle

data class AutoflyVerticalObstacle(
    val distance: Float = 0f,
    val level: AutoflyObstacleLevel = AutoflyObstacleLevel.NONE
)
