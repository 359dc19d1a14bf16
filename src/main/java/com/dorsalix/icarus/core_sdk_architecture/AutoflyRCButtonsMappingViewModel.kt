package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.screen.ConductorAutopilotPhase
import com.dorsalix.icarus.core_sdk_architecture.conductor.ConductorAutopilotExecutor

/**
 * Measuring is allowed only while armed, ready or paused; every other phase, including any added
 * later, gives false.
 */
internal fun ConductorAutopilotExecutor.isMeasuringPossible(): Boolean =
    when (state.value.phase) {
        ConductorAutopilotPhase.ARMED,
        ConductorAutopilotPhase.READY,
        ConductorAutopilotPhase.PAUSED -> true

        else -> false
    }
