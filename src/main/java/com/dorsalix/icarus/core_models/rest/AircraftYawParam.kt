/*
 * Carries an optional integer yaw and a path string, both null by default.
 */
package com.dorsalix.icarus.core_models.rest

data class AircraftYawParam(
    val yaw: Int? = null,

    val path: String? = null,
)
