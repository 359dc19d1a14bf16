package com.dorsalix.icarus.core_sdk_architecture.conductor

import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotState
import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotStopReason
import kotlinx.coroutines.flow.StateFlow

/**
 * Executes the conductor autopilot flight.
 */
interface ConductorAutopilotExecutor {
    /** Current autopilot state. */
    val state: StateFlow<ConductorAutopilotState>

    /**
     * Prepare the executor.
     */
    fun arm()

    /** Begin the flight loop. */
    fun start()

    /** Pause the flight loop. */
    fun pause()

    /** Resume from paused. */
    fun resume()

    /**
     * Full stop. The reason defaults to [ConductorAutopilotStopReason.USER].
     */
    fun stop(reason: ConductorAutopilotStopReason = ConductorAutopilotStopReason.USER)

    /** Set the correction multiplier. */
    fun setCorrection(multiplier: Float)

    /** Set the target speed in m/s. */
    fun setTargetSpeed(metresPerSecond: Float)

    /**
     * Re-measure the focus distance.
     */
    fun measureFocusDistance()

    /** Enable or disable the focus lock. */
    fun setFocusLockEnabled(enabled: Boolean)

    /** Adjust the focus target distance by a delta in metres. */
    fun adjustFocusDistance(deltaM: Float)

    /**
     * Called when an external movement command is issued.
     */
    fun onExternalMovementCommand()
}
