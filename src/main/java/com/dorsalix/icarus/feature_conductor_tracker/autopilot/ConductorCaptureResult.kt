package com.dorsalix.icarus.feature_conductor_tracker.autopilot

/**
 * Outcome of a lock attempt. A rejection names the gate that failed.
 */
sealed interface ConductorCaptureResult {
    /**
     * Exactly one outcome per attempt: a reference to track or the failed gate.
     */
    data class Captured(val reference: ConductorReference) : ConductorCaptureResult
    data class Rejected(val reason: ConductorGateFailure) : ConductorCaptureResult
}
