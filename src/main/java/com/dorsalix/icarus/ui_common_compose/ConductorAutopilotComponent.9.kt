package com.dorsalix.icarus.ui_common_compose

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import com.dorsalix.icarus.core_models.local.screen.ConductorFocusStatus
import com.dorsalix.icarus.core_models.local.screen.ConductorGateReason
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme
import com.dorsalix.icarus.ui_common_compose.theme.autoflyGreen
import com.dorsalix.icarus.ui_common_compose.theme.autoflyRed
import com.dorsalix.icarus.ui_common_compose.theme.orange
import com.dorsalix.icarus.ui_common_compose.theme.white60

/**
 * Composable only because stringResource reads resources from the composition, so this cannot be
 * called from plain code; statusColor below has no such need.
 */
@Composable
private fun ConductorAutopilotState.statusText(): String = when (phase) {
    // A gate reason, when present, replaces the generic armed text, so the user sees what blocks
    // engagement instead of just "armed".
    ConductorAutopilotPhase.ARMED -> gateReason
        ?.let { stringResource(it.textRes()) }
        ?: stringResource(R.string.conductor_phase_armed)
    ConductorAutopilotPhase.READY -> stringResource(R.string.conductor_phase_ready)
    ConductorAutopilotPhase.ENGAGED -> stringResource(R.string.conductor_phase_engaged)
    ConductorAutopilotPhase.HOLD -> stringResource(R.string.conductor_phase_hold)
    // Only three stop reasons get pause-specific wording, separate from the conductor_stop_*
    // strings used on abort; any other reason, or a null one, shows the generic paused text.
    ConductorAutopilotPhase.PAUSED -> stringResource(
        when (stopReason) {
            ConductorAutopilotStopReason.RC_STICK -> R.string.conductor_pause_rc_stick
            ConductorAutopilotStopReason.AUTHORITY_LOST -> R.string.conductor_pause_authority
            ConductorAutopilotStopReason.EXTERNAL_COMMAND -> R.string.conductor_pause_external
            else -> R.string.conductor_phase_paused
        },
    )
    // An abort with no recorded reason is shown as a user stop.
    ConductorAutopilotPhase.ABORTED -> stringResource((stopReason ?: ConductorAutopilotStopReason.USER).textRes())
    // Idle shows no status text, an empty string rather than null.
    ConductorAutopilotPhase.IDLE -> ""
}

/**
 * Unlike statusText, this has an else branch, so ARMED, IDLE and any phase added later fall to
 * white60 without a compile error.
 */
private fun ConductorAutopilotState.statusColor(): Color = when (phase) {
    ConductorAutopilotPhase.READY,
    ConductorAutopilotPhase.ENGAGED -> autoflyGreen
    ConductorAutopilotPhase.HOLD,
    ConductorAutopilotPhase.PAUSED -> orange
    ConductorAutopilotPhase.ABORTED -> autoflyRed
    else -> white60
}

/**
 * Exhaustive with no else: adding a gate reason will not compile until it is mapped to a string
 * here.
 */
private fun ConductorGateReason.textRes(): Int = when (this) {
    ConductorGateReason.NO_LINES -> R.string.conductor_gate_no_lines
    ConductorGateReason.BAD_FRAME -> R.string.conductor_gate_bad_frame
    ConductorGateReason.LINES_OFF_CENTER -> R.string.conductor_gate_off_center
    ConductorGateReason.SPACING_TOO_NARROW -> R.string.conductor_gate_too_narrow
    ConductorGateReason.SPACING_TOO_WIDE -> R.string.conductor_gate_too_wide
    ConductorGateReason.AIRCRAFT_NOT_READY -> R.string.conductor_gate_aircraft
    ConductorGateReason.DISTANCE_NOT_MEASURED -> R.string.conductor_gate_distance
}

/**
 * Exhaustive with no else, so every stop reason needs its own abort string.
 */
private fun ConductorAutopilotStopReason.textRes(): Int = when (this) {
    ConductorAutopilotStopReason.USER -> R.string.conductor_stop_user
    ConductorAutopilotStopReason.RC_STICK -> R.string.conductor_stop_rc_stick
    ConductorAutopilotStopReason.AUTHORITY_LOST -> R.string.conductor_stop_authority
    ConductorAutopilotStopReason.EXTERNAL_COMMAND -> R.string.conductor_stop_external
    ConductorAutopilotStopReason.TRACK_LOST -> R.string.conductor_stop_track_lost
    ConductorAutopilotStopReason.NO_FRAMES -> R.string.conductor_stop_no_frames
    ConductorAutopilotStopReason.FRAME_SIZE_CHANGED -> R.string.conductor_stop_frame_size
    ConductorAutopilotStopReason.OPTICS_CHANGED -> R.string.conductor_stop_optics
    ConductorAutopilotStopReason.AIRCRAFT_UNAVAILABLE -> R.string.conductor_stop_aircraft
    ConductorAutopilotStopReason.TIME_LIMIT -> R.string.conductor_stop_time_limit
    ConductorAutopilotStopReason.ERROR -> R.string.conductor_stop_error
}

// Sample state for the previews; the live control values are only filled in while engaged.
private fun previewState(
    phase: ConductorAutopilotPhase,
    gateReason: ConductorGateReason? = null,
    stopReason: ConductorAutopilotStopReason? = null,
): ConductorAutopilotState = ConductorAutopilotState(
    phase = phase,
    stopReason = stopReason,
    gateReason = gateReason,
    activeTrackIds = if (phase == ConductorAutopilotPhase.ENGAGED) 12 else 0,
    leftBoundaryTrackId = if (phase == ConductorAutopilotPhase.ENGAGED) -4 else 0,
    currentTrackId = if (phase == ConductorAutopilotPhase.ENGAGED) 3 else 0,
    rightBoundaryTrackId = if (phase == ConductorAutopilotPhase.ENGAGED) -2 else 0,
    trackingMode = "TRACKING",
    coverage = if (phase == ConductorAutopilotPhase.ENGAGED) 0.68f else 0f,
    distanceToNextVisualRevisionMeters = 21f,
    altitudeMeters = 14,
    headline = 6f,
    maxVelocityMetersPerSecond = 1.40f,
    velocityLimit = -0.80f,
    controllerTargetVelocity = 0.40f,
    evaluatedVelocity = 1.0f,
    rowTerrainClearanceMeters = 1.5f,
    targetTerrainClearanceMeters = 4f,
    trackCurve = 0.10f,
    lateralErrorPixels = 0f,
    trackVectorX = 0.20f,
    frameWidth = 160,
    frameHeight = 40,
    gimbalPitch = 20,
    yaw = 330,
    hasPreviousFrame = true,
    hasCurrentFrame = true,
    routeFocus = if (phase == ConductorAutopilotPhase.ENGAGED) ConductorFocusStatus.SET else ConductorFocusStatus.READY,
    currentRouteDepthMeters = 13.0f,
    nextRouteDepthMeters = 13.2f,
    currentRouteDepthConfidence = 94,
    nextRouteDepthConfidence = 95,
)

/**
 * ARMED with DISTANCE_NOT_MEASURED shows the gate text, not conductor_phase_armed.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotMeasurePreview() {
    AppTheme {
        ConductorAutopilotComponent(
            autopilotState = previewState(
                phase = ConductorAutopilotPhase.ARMED,
                gateReason = ConductorGateReason.DISTANCE_NOT_MEASURED,
            ),
            onEngage = {},
            onHold = {},
            onPause = {},
            onResume = {},
            onStop = {},
            isExpanded = false,
            onToggleExpanded = {},
        )
    }
}

/**
 * Same state as the expanded preview; the two differ only in isExpanded.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotEngagedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            autopilotState = previewState(ConductorAutopilotPhase.ENGAGED),
            onEngage = {},
            onHold = {},
            onPause = {},
            onResume = {},
            onStop = {},
            isExpanded = false,
            onToggleExpanded = {},
        )
    }
}

/**
 * Engaged state with isExpanded set, to check the expanded layout filled with the engaged sample
 * values.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotExpandedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            autopilotState = previewState(ConductorAutopilotPhase.ENGAGED),
            onEngage = {},
            onHold = {},
            onPause = {},
            onResume = {},
            onStop = {},
            isExpanded = true,
            onToggleExpanded = {},
        )
    }
}

/**
 * ARMED with LINES_OFF_CENTER, for comparison with the distance gate in the measure preview.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotArmedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            autopilotState = previewState(
                phase = ConductorAutopilotPhase.ARMED,
                gateReason = ConductorGateReason.LINES_OFF_CENTER,
            ),
            onEngage = {},
            onHold = {},
            onPause = {},
            onResume = {},
            onStop = {},
            isExpanded = false,
            onToggleExpanded = {},
        )
    }
}

/**
 * READY uses the same green as ENGAGED, but previewState leaves the track and coverage values at
 * zero.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotReadyPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            autopilotState = previewState(ConductorAutopilotPhase.READY),
            onEngage = {},
            onHold = {},
            onPause = {},
            onResume = {},
            onStop = {},
            isExpanded = false,
            onToggleExpanded = {},
        )
    }
}

/**
 * No stop reason is passed, so this shows the generic paused text in orange.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotPausedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            autopilotState = previewState(ConductorAutopilotPhase.PAUSED),
            onEngage = {},
            onHold = {},
            onPause = {},
            onResume = {},
            onStop = {},
            isExpanded = false,
            onToggleExpanded = {},
        )
    }
}

/**
 * TRACK_LOST takes the abort string table, not the pause one, and is shown in red.
 */
@Preview(widthDp = 390)
@Composable
private fun ConductorAutopilotAbortedPreview() {
    AppTheme {
        ConductorAutopilotComponent(
            autopilotState = previewState(
                phase = ConductorAutopilotPhase.ABORTED,
                stopReason = ConductorAutopilotStopReason.TRACK_LOST,
            ),
            onEngage = {},
            onHold = {},
            onPause = {},
            onResume = {},
            onStop = {},
            isExpanded = false,
            onToggleExpanded = {},
        )
    }
}
