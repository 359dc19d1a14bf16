/*
 * Holds an optional assignee id, which is null by default.
 */
package com.dorsalix.icarus.core_models.rest

data class FlightTaskAssignBody(
    val assignedId: String? = null
)
