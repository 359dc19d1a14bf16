/*
 * Names seven conductor autopilot phases; this enum defines no transitions between them.
 */
package com.dorsalix.icarus.core_models.local.screen

enum class ConductorAutopilotPhase {
    IDLE,
    ARMED,
    READY,
    ENGAGED,
    HOLD,
    PAUSED,
    ABORTED,
}
