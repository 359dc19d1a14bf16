package com.dorsalix.icarus.core_models.local.obstacle

/**
 * Obstacle warning level indicating severity
 *
 * Ordinal values:
 * - [NONE] = 0: No obstacle level
 * - [LEVEL_1] = 1: Lowest warning level
 * - [LEVEL_2] = 2
 * - [LEVEL_3] = 3
 * - [LEVEL_4] = 4
 * - [LEVEL_5] = 5: Highest warning level
 */
enum class AutoflyObstacleLevel {
    /**
     * Order is severity: maxLevel compares ordinals, so NONE must stay first.
     */
    NONE,
    LEVEL_1,
    LEVEL_2,
    LEVEL_3,
    LEVEL_4,
    LEVEL_5
}
