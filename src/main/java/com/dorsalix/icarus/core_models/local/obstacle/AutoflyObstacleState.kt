package com.dorsalix.icarus.core_models.local.obstacle

/**
 * Obstacle detection state
 *
 * @property obstacles: List of horizontal angle obstacles
 * @property upwardObstacle: Upward-facing obstacle detection data
 * @property downwardObstacle: Downward-facing obstacle detection data
 */
data class AutoflyObstacleState(
    val obstacles: List<AutoflyHorizontalAngleObstacle> = emptyList(),
    val upwardObstacle: AutoflyVerticalObstacle = AutoflyVerticalObstacle(),
    val downwardObstacle: AutoflyVerticalObstacle = AutoflyVerticalObstacle()
) {
    /**
     * Calculates the highest obstacle warning level from all directions
     *
     * Combines the levels of upward, downward, and all horizontal obstacles.
     * Returns [AutoflyObstacleLevel.NONE] if the calculation fails.
     */
    val maxLevel: AutoflyObstacleLevel
        get() = runCatching {
            (
                    setOf(upwardObstacle.level, downwardObstacle.level) +
                            obstacles.distinctBy { it.level }.map { it.level }
                    ).maxBy { it.ordinal }
        }.getOrDefault(AutoflyObstacleLevel.NONE)
}
