/*
 * Holds an optional status string, which is null by default.
 */
package com.dorsalix.icarus.core_models.rest

data class FlightTaskCompleteBody(
    val status: String? = null
)
