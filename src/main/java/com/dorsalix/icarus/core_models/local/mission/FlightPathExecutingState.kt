/*
 * Execution phases; FlightPathState does not count STARTING as in progress.
 */
package com.dorsalix.icarus.core_models.local.mission

enum class FlightPathExecutingState {
    IN_PROGRESS,
    STARTING,
    STOPPING
}
