/*
 * Holds x and y as Double and z as Float, all defaulting to zero rather than null.
 */
package com.dorsalix.icarus.core_models.rest

data class TemplatePositionDTO(
    val x: Double = 0.0,
    val y: Double = 0.0,
    val z: Float = 0f
)
