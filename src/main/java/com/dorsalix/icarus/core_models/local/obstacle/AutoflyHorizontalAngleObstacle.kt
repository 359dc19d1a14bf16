package com.dorsalix.icarus.core_models.local.obstacle

/**
 * Individual horizontal obstacle detection result
 *
 * @property angle: Horizontal angle of the obstacle
 * @property distance: Distance to the obstacle
 * @property level: Obstacle warning level
 * @property drawLabel: Whether to display this obstacle on a UI
 */
data class AutoflyHorizontalAngleObstacle(
    val angle: Int,
    val distance: Float,
    val level: AutoflyObstacleLevel,
    val drawLabel: Boolean
)
