/*
 * Seven reason codes covering line detection, frame, centering, spacing, aircraft readiness and
 * distance measurement.
 */
package com.dorsalix.icarus.core_models.local.screen

enum class ConductorGateReason {
    NO_LINES,
    BAD_FRAME,
    LINES_OFF_CENTER,
    SPACING_TOO_NARROW,
    SPACING_TOO_WIDE,
    AIRCRAFT_NOT_READY,
    DISTANCE_NOT_MEASURED,
}
