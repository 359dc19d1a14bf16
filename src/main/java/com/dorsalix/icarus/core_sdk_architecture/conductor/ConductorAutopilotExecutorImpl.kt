package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_models.local.screen.ConductorGateReason
import com.dorsalix.icarus.feature_conductor_tracker.ConductorDetector
import com.dorsalix.icarus.feature_conductor_tracker.ConductorTrackerManager
import com.dorsalix.icarus.feature_conductor_tracker.autopilot.ConductorGateFailure
import kotlin.math.atan

/**
 * Treats the receiver as a slope ratio: 1.0 gives 45 degrees, and every result lies strictly
 * between -90 and 90.
 */
private fun Double.leanDegrees(): Double = Math.toDegrees(atan(this))

/** Autopilot phases in which the aircraft is under computer control. */
private fun ConductorAutopilotPhase.isUnderControl(): Boolean =
    this == ConductorAutopilotPhase.ENGAGED || this == ConductorAutopilotPhase.HOLD

/** Phases in which the pilot retains stick authority. */
private fun ConductorAutopilotPhase.isPilotFlying(): Boolean =
    this == ConductorAutopilotPhase.ARMED ||
            this == ConductorAutopilotPhase.READY ||
            this == ConductorAutopilotPhase.PAUSED

/** Locked while fits are present and the stale count is at most 5. */
private fun ConductorTrackerManager.TrackState.isLocked(): Boolean =
    fits != null && staleCount <= 5

/** The fitted conductor lines as a list, or null when there are no fits. */
private fun ConductorTrackerManager.TrackState.lineFits(): List<ConductorDetector.Fit>? =
    fits?.toList()

/** Maps a [ConductorGateFailure] to the matching [ConductorGateReason]. */
private fun ConductorGateFailure.toGateReason(): ConductorGateReason = when (this) {
    // Because this when is an expression over an enum, it must cover every failure, so a new
    // ConductorGateFailure will not compile until it is mapped here.
    ConductorGateFailure.NO_LINES -> ConductorGateReason.NO_LINES
    ConductorGateFailure.BAD_FRAME -> ConductorGateReason.BAD_FRAME
    ConductorGateFailure.LINES_OFF_CENTER -> ConductorGateReason.LINES_OFF_CENTER
    ConductorGateFailure.SPACING_TOO_NARROW -> ConductorGateReason.SPACING_TOO_NARROW
    ConductorGateFailure.SPACING_TOO_WIDE -> ConductorGateReason.SPACING_TOO_WIDE
}
