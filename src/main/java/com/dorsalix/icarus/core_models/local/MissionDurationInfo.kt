package com.dorsalix.icarus.core_models.local

/**
 * MissionDurationInfo
 *
 * Mission duration info class
 */
data class MissionDurationInfo(
    val distance: Int = 0,
    val executionTime: Int = 0
)
