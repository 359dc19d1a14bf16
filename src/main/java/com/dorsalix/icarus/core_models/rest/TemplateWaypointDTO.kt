/*
 * Describes one waypoint, where heading, gimbal pitch and sequence default to zero while name,
 * position, speed and actions may be null.
 */
package com.dorsalix.icarus.core_models.rest

data class TemplateWaypointDTO(
    val name: String? = null,
    val position: TemplatePositionDTO? = null,
    val heading: Float = 0f,
    val gimbalPitch: Float = 0f,
    val speed: Float? = null,
    val actions: List<MissionActionWithParam>? = null,
    val sequence: Int = 0,

    )
