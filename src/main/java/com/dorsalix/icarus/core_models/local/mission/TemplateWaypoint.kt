package com.dorsalix.icarus.core_models.local.mission

import com.dorsalix.icarus.core_models.rest.MissionActionWithParam

/**
 * In-memory representation of a template waypoint.
 */
data class TemplateWaypoint(
    val name: String? = null,
    val x: Double = 0.0,
    val y: Double = 0.0,
    val z: Float = 0f,
    val heading: Float = 0f,
    val gimbalPitch: Float = 0f,
    val speed: Float? = null,
    val actions: List<MissionActionWithParam>? = null,
    val sequence: Int = 0
)
