/*
 * Holds a gps flag that defaults to true and a required autoflyVersion.
 */
package com.dorsalix.icarus.core_models.rest

data class LocationGpsBody(
    val gps: Boolean = true,
    val autoflyVersion: Int
)
